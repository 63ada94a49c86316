/*
 * Title, negative button text and device-credential flag read by showBiometricPrompt.
 */
package app.biometric

class PromptConfig(val deviceCredentialOnly: Boolean, val title: String, val negativeButtonText: String)
