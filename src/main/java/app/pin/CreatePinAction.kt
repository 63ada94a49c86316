/*
 * Creates a PIN off the main thread while a progress dialog is shown, then routes the UI by the
 * outcome. Each run first wipes the component's shared preferences, so earlier values are lost
 * even if creation later fails. Key generation, PIN storage and credential saving run in that
 * order, and each step runs only if the one before it succeeded. Any failure shows an error,
 * returns to the web view and logs out. On success the PIN screen is reset, and the user is either
 * offered biometry or taken straight through the login flow.
 */
package app.pin

import android.content.Context
import android.security.KeyPairGeneratorSpec
import android.util.Log
import androidx.biometric.BiometricManager
import app.auth.model.Credentials
import app.debug.overlay.BiometryPromptDialog
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.util.Calendar
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import passwatch.co.R

/**
 * Coroutine-based action that creates a PIN.
 * Generates an Android Keystore RSA key pair, stores the PIN and saves the credentials,
 * then either offers biometry or returns the user to the web-view.
 */
internal class CreatePinAction(
  private val pinComponent: PasswordManagerComponentWithPin
) : (String?, Credentials) -> Unit {

  override fun invoke(pin: String?, credentials: Credentials) {
    // A null PIN does nothing, and so does a call made while a progress dialog is still held,
    // which keeps two runs from overlapping.
    if (pin != null && pinComponent.progressDialog == null) {
      val builder = pinComponent.progressDialogBuilder
      builder.setTitle(R.string.DIALOG_TITLE_CREATE_PIN)
      pinComponent.progressDialog = builder.create()
      pinComponent.progressDialog?.show()

      // Clear all previous sharedPrefs.
      pinComponent.context.getSharedPreferences(pinComponent.options.prefsName, Context.MODE_PRIVATE).edit()
        .clear()
        .commit()

      pinComponent.coroutineScope.launch {
        // The block's last expression becomes result: it is true only when the key pair was
        // generated, storePin did not throw and saveCredentials returned true.
        val result = withContext(Dispatchers.IO) {
          val pinStorage = pinComponent.pinModule.vault
          val startTime = System.currentTimeMillis()
          var keyPairGenerated = true
          var success = false

          try {
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            // The key's certificate is valid from now until one year from now.
            end.add(Calendar.YEAR, 1)
            val spec = KeyPairGeneratorSpec.Builder(pinStorage.context)
              .setAlias("privateKey")
              .setSubject(X500Principal("CN=Sample Name, O=Android Authority"))
              .setSerialNumber(BigInteger.ONE)
              .setStartDate(start.time)
              .setEndDate(end.time)
              .build()
            val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            generator.initialize(spec)
            generator.genKeyPair()
            Log.d("crypto", "Time to save privateKey: ${System.currentTimeMillis() - startTime} ms")
          } catch (e: Exception) {
            pinStorage.logger.reportException(e)
            // A failed key generation skips storing the PIN and credentials, so success stays
            // false.
            keyPairGenerated = false
          }

          if (keyPairGenerated) {
            try {
              pinStorage.storePin(pin)
              // If storePin throws, saveCredentials is never reached and success stays false.
              success = pinStorage.saveCredentials(credentials)
            } catch (e: Exception) {
              pinStorage.logger.reportException(e)
            }
          }

          success
        }

        // The dialog is dismissed in both outcomes, before any screen change.
        pinComponent.dismissProgressDialog()

        // On failure the input is cleared and the web view shown before logout, and the coroutine
        // ends here.
        if (!result) {
          pinComponent.showErrorSnackbar(R.string.PROBLEM_CREATE_PIN_ERROR)
          pinComponent.viewBinding.pinScreen.clearPinInput()
          pinComponent.showScreen(UnlockMethod.WEB_VIEW)
          pinComponent.viewBinding.passwordManager.logout()
          return@launch
        }

        pinComponent.viewBinding.pinScreen.clearPinInput()
        pinComponent.showScreen(UnlockMethod.WEB_VIEW)

        pinComponent.viewBinding.pinScreen.hideScreen()
        pinComponent.viewBinding.pinScreen.resetAttemptCount()

        val biometricManager = BiometricManager.from(pinComponent.context)

        // Only strong biometrics get the prompt; otherwise a pending reload runs here and the
        // login flow finishes at once.
        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {

          // When a web-app reload is pending, the stored biometry key is cleared before the prompt
          // is offered.
          if (pinComponent.webAppReloadPending) {
            pinComponent.clearBiometryKey()
          }

          // Cancelling the prompt finishes the login flow, while confirming passes the same PIN to
          // enableBiometry.
          pinComponent.pinDialog = BiometryPromptDialog()

          (pinComponent.pinDialog as? BiometryPromptDialog)?.show(
            pinComponent.mainActivity.supportFragmentManager,
            "FingerprintAuthentication"
          )

          (pinComponent.pinDialog as? BiometryPromptDialog)?.onCancelListener = {
            pinComponent.finishLoginFlow()
          }

          (pinComponent.pinDialog as? BiometryPromptDialog)?.onConfirmListener = {
            pinComponent.enableBiometry(pin)
          }
        } else {
          pinComponent.finishLoginFlow()
        }
      }
    }
  }
}
