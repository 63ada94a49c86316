/*
 * Holds the decrypted key characters that loadKey rebuilds from the cached, keystore-encrypted
 * key.
 */
package app.auth.model

class PinKey(
    var pin: CharArray,
    signPin: ByteArray,
)
