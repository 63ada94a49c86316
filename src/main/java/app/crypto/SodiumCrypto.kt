/*
 * Wraps libsodium calls that work on hex strings: opening a sealed box with a key pair, and
 * stretching a password into a 32-byte key over two hashing passes. The initializer runs once, on
 * first access to the object, so sodium_init has run before either method calls into the library.
 */
package app.crypto

import org.libsodium.jni.NaCl
import org.libsodium.jni.SodiumJNI
import org.libsodium.jni.encoders.Encoder

object SodiumCrypto {

    val ENCODING_ID: Int = 0

    init {
        // Touches the library class so its static initializer runs before sodium_init.
        NaCl.sodium()
        // This call comes after the class is touched, and both methods rely on it having run
        // first.
        SodiumJNI.sodium_init()
    }

    fun openSealedBox(encrypted: String, publicKey: String, privateKey: String): String {
        val hex = Encoder.HEX
        // A sealed box adds 48 bytes (ephemeral public key and MAC) to the message.
        val outputLength = hex.decode(encrypted).size - 48

        val output = ByteArray(outputLength)
        SodiumJNI.crypto_box_seal_open(
            output,
            hex.decode(encrypted),
            hex.decode(encrypted).size,
            hex.decode(publicKey),
            hex.decode(privateKey)
        )

        // The opened bytes are read as text in the Encoder charset.
        return String(output, Encoder.CHARSET)
    }

    fun derivePasswordKey(password: String, salt: String): String {
        val hex = Encoder.HEX
        val opsLimit = SodiumJNI.crypto_pwhash_opslimit_moderate()
        val memLimit = SodiumJNI.crypto_pwhash_memlimit_interactive()

        val output = ByteArray(512)
        SodiumJNI.crypto_pwhash(
            output, 512, password.toByteArray(Encoder.CHARSET), password.toByteArray(Encoder.CHARSET).size, hex.decode(salt), opsLimit, memLimit, 2
        )
        // The first 128 bytes of the stretched hash are discarded.
        val derivedKey = output.copyOfRange(128, 512)

        // The remaining 384 bytes are hashed again with the library's minimum limits and the same
        // salt, into a 32-byte key returned as 64 hex characters.
        val minOpsLimit = SodiumJNI.crypto_pwhash_opslimit_min()
        val minMemLimit = SodiumJNI.crypto_pwhash_memlimit_min()

        val kek = ByteArray(32)
        SodiumJNI.crypto_pwhash(
            kek, 32, derivedKey, derivedKey.size, hex.decode(salt), minOpsLimit, minMemLimit, 2
        )

        return hex.encode(kek)
    }

}
