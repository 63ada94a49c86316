package app.pin

import android.os.Build
import android.util.Base64
import androidx.biometric.BiometricPrompt
import app.auth.storage.EncryptedPrefs
import app.biometric.BiometricListener
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import java.nio.charset.Charset
import org.json.JSONObject

/**
 * Handles the result of a fingerprint authentication operation.
 *
 * On success it encrypts the plain-text value with the authenticated cipher and stores the result
 * in prefs, then either returns to web-view or finishes the login flow based on
 * [PasswordManagerComponentWithPin.biometryPending].
 *
 * On error (excluding cancel codes) it captures the error in the error reporter and,
 * if biometry was pending, falls back to the WEB_VIEW screen.
 */
internal class BiometricAuthHandler(
  private val component: PasswordManagerComponentWithPin,
  private val plainText: String
) : BiometricListener {

  /**
   * Cancel codes end here silently; any other error is reported even when no biometry is pending,
   * but only a pending one changes the screen.
   */
  override fun onError(errorCode: Int, errString: CharSequence) {
    // 5: canceled, 13: negative button, 10: canceled by user
    if (errorCode != 5 && errorCode != 13 && errorCode != 10) {
      component.options.errorReporter.captureMessage("Biometry error: $errString")
      if (component.biometryPending) {
        component.viewBinding.passwordManager.reload()
        component.biometryPending = false
        component.dismissPinDialog()
        component.dismissProgressDialog()
        component.showScreen(UnlockMethod.WEB_VIEW)
      }
    }
  }

  override fun onSuccess(result: BiometricPrompt.AuthenticationResult) {
    // Without a crypto object or cipher nothing is stored and the flow does not move on.
    result.cryptoObject?.cipher?.also { cipher ->
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val context = component.context
        val prefsName = component.options.prefsName

        // The cipher comes from the authenticated prompt, so doFinal runs only after the user has
        // confirmed.
        val ciphertext = cipher.doFinal(plainText.toByteArray(Charset.forName("UTF-8")))
        val iv = cipher.iv
        val json = JSONObject()
        json.putOpt("ct", Base64.encodeToString(ciphertext, Base64.NO_WRAP))
        json.putOpt("iv", Base64.encodeToString(iv, Base64.NO_WRAP))
        // Saved as JSON with "ct" and "iv", both Base64 without line breaks; the IV is kept
        // because decrypting needs the same one.
        EncryptedPrefs.putEncryptedString(context, "60692eb6-e2ea-11eb-8d34-00155d66b226", json.toString(), prefsName)

        // Pending biometry returns to the web view; otherwise the login flow finishes.
        if (component.biometryPending) {
          component.viewBinding.passwordManager.reload()
          component.biometryPending = false
          component.dismissPinDialog()
          component.dismissProgressDialog()
          component.showScreen(UnlockMethod.WEB_VIEW)
        } else {
          component.finishLoginFlow()
          component.dismissPinDialog()
        }
      }
    }
  }
}
