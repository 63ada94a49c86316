/*
 * Recovers an account's secret through a chain in which each step's output unlocks the next. A key
 * is derived from the SHA-512 hex of the password and the keySource key, and it decrypts the
 * private key. That private key opens the sealed encKey, and the opened value decrypts the
 * password field.
 */
package app.crypto.decrypt

import android.util.Log
import app.auth.model.Credentials
import app.auth.model.EncryptedPayload
import app.crypto.JniSigner
import app.crypto.SodiumCrypto
import app.storage.model.Account
import java.security.MessageDigest

class AccountDecryptor : CryptoBase() {

    @Throws(DecryptionException::class)
    fun decryptAccount(account: Account, credentials: Credentials): String {
        try {
            // keySource must be set before this call; if it is null, the throw here ends as a
            // DecryptionException.
            keySource ?: throw Exception()
            val digest = MessageDigest.getInstance("SHA-512")
            digest.update((credentials.password as String).toByteArray())

            val hash = digest.digest()

            val hexString = StringBuffer()

            // Lower-case hex of the SHA-512 hash, two digits per byte.
            for (i in hash.indices) {
                // The "or 0x100" forces three hex digits, so byte 0x0A becomes "10a" and
                // substring(1, 3) keeps "0a" with its leading zero.
                val hex = Integer.toHexString(0xFF and hash[i].toInt() or 0x100)
                hexString.append(hex.substring(1, 3))
            }

            val keySalt = keySource!!.key

            val masterKey = SodiumCrypto.derivePasswordKey(hexString.toString(), keySalt)
            val decryptedPrivateKey = JniSigner.signPassword(
                masterKey,
                EncryptedPayload(
                    encryptedPrivateKey = account.encryptedPrivateKey
                )
            )

            val envelope = SodiumCrypto.openSealedBox(
                encrypted = account.encKey,
                privateKey = decryptedPrivateKey,
                publicKey = account.publicKey
            )

            val decryptedAccount = JniSigner.signPassword(
                password = envelope,
                signParams = EncryptedPayload(
                    encryptedPrivateKey = account.password
                )
            )

            return decryptedAccount

        } catch (e: Exception) {
            // Any failure is logged here, and the original exception is not attached to the one
            // thrown.
            Log.e("Error", e.message, e)

            throw DecryptionException("Unable to decypt")
        }
    }
}
