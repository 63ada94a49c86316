/*
 * Carries only a message; AccountDecryptor throws it for every decryption failure.
 */
package app.crypto.decrypt

class DecryptionException(message: String) : Exception(message)
