/*
 * Handles the result of a biometric prompt: on success the unlocked cipher decrypts the stored
 * PIN, which then goes through normal PIN verification; errors either change nothing, disable
 * biometry or are logged.
 */
package app.autofill

import android.util.Log
import androidx.biometric.BiometricPrompt
import app.biometric.BiometricListener
import app.biometric.EncryptedMessage
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillActivity
import java.nio.charset.Charset

class BiometricAuthCallback(
    private val activity: PasswordManagerAutoFillActivity,
    private val payload:  EncryptedMessage
) : BiometricListener {

    override fun onError(errorCode: Int, errString: CharSequence) {
        when (errorCode) {
            BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED -> {}
            // No enrolled biometrics: the stored key is dropped, biometry is switched off on the
            // PIN screen and the user is told.
            BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                activity.clearBiometryKey()
                activity.viewBinding.pinScreen.biometryEnabled = false
                AppUtils.notifyBiometryDisabled(activity.applicationContext)
            }
            else -> Log.e("ERROR", "Biometry exception code: $errorCode - $errString")
        }
    }

    override fun onSuccess(result: BiometricPrompt.AuthenticationResult) {
        // Without a crypto object or cipher, a successful prompt does nothing.
        result.cryptoObject?.cipher?.let { cipher ->
            val decrypted = cipher.doFinal(payload.cipherText)
            val pin       = String(decrypted, Charset.forName("UTF-8"))
            PasswordManagerAutoFillActivity.launchPinVerification(activity, pin)
        }
    }
}
