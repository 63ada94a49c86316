/*
 * Holds decoded ciphertext and its GCM IV, as loaded from preferences.
 */
package app.biometric

class EncryptedMessage(val cipherText: ByteArray, val initializationVector: ByteArray)
