/*
 * Adapts BiometricPrompt callbacks to a BiometricListener: errors and successes are forwarded,
 * while a failed attempt is only logged and never reaches the listener.
 */
package app.biometric

import android.util.Log

import androidx.biometric.BiometricPrompt

internal class BiometricCallback(val listener: BiometricListener) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        listener.onError(errorCode, errString)
    }
    override fun onAuthenticationFailed() {
        Log.w(BiometricCallback::class.java.simpleName, "Authentication failed for an unknown reason")
    }
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        listener.onSuccess(result)
    }
}
