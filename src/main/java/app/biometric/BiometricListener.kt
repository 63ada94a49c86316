/*
 * Receives the outcome of a biometric prompt: the unlocked result or an error.
 */
package app.biometric

import androidx.biometric.BiometricPrompt

interface BiometricListener {
    fun onSuccess(result: BiometricPrompt.AuthenticationResult)
    fun onError(errorCode: Int, errString: CharSequence)
}
