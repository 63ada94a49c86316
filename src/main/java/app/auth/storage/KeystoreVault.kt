/*
 * Protects a PIN-derived key with the AndroidKeyStore RSA pair under alias privateKey. storePin
 * makes a random salt, caches the derived key and hands keystore-encrypted PIN data to PrefsStore.
 * deriveAndCacheKey, also used by AuthStore.verifyPin, is what fills the cache. loadKey turns the
 * cached bytes into a PinKey for encryptPassword and saveCredentials, so saving fails until a PIN
 * is stored or verified. The cache is the shared state, guarded by lock.
 */
package app.auth.storage

import android.content.Context
import android.util.Base64
import android.util.Log
import app.auth.model.Credentials
import app.auth.model.PinKey
import app.error.ErrorReporter
import com.elrilio.android.sdk.crypto.JNIBridge
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

class KeystoreVault(val context: Context, val prefs: PrefsStore, val logger: ErrorReporter) {
    private val random = SecureRandom()
    private val lock = Any()

    /**
     * Keystore-encrypted bytes of the hex key; null means locked. Touched only inside
     * synchronized(lock).
     */
    private var cachedKey: ByteArray? = null

    fun loadKey(): PinKey? {
        // Copies under the lock and decrypts outside it, so the slow keystore call never holds the
        // lock and a concurrent drop cannot alter the array.
        val pinKeyEncrypted = synchronized(lock) {
            val currentPinKey = cachedKey

            currentPinKey?.copyOf()
        } ?: return null

        val pin = decryptFromKeystore(pinKeyEncrypted) ?: return null
        return PinKey(pin.toCharArray(), pinKeyEncrypted)
    }

    /**
     * Forgets the cached PIN key, so the PIN is needed again before credentials can be read.
     */
    fun dropCachedKey() {
        synchronized(lock) {
            cachedKey = null
        }
    }

    /**
     * Decrypts one RSA PKCS1 block with the private key and decodes it as UTF-8. A missing entry
     * makes the cast throw; any error is reported and gives null.
     */
    fun decryptFromKeystore(input: ByteArray): String? {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            val start = System.currentTimeMillis()
            val privateKeyEntry = keyStore.getEntry("privateKey", null) as KeyStore.PrivateKeyEntry
            val privateKey = privateKeyEntry.privateKey
            Log.d("crypto", "Load from keystore decrypting: " + (System.currentTimeMillis() - start) + " ms")

            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)

            val cipherInputStream =
                CipherInputStream(
                    ByteArrayInputStream(input), cipher
                )
            val values = ArrayList<Byte>()
            var nextByte: Int

            while (cipherInputStream.read().also { nextByte = it } != -1) {
                values.add(nextByte.toByte())
            }

            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }

            return String(bytes, 0, bytes.size, Charset.forName("UTF-8"))
        } catch (t: Exception) {
            logger.reportException(t)
        }
        return null
    }

    /**
     * Returns bytesCount characters from ALPHABET; zero gives an empty array.
     */
    fun randomChars(bytesCount: Int): CharArray {
        val bytes = CharArray(bytesCount)

        if (bytesCount <= 0) {
            return bytes
        }

        for (i in 0 until bytesCount) {
            // nextDouble is in [0, 1), so the index stays in 0..61; e.g. 0.5 * 62 = 31 picks 'V'.
            bytes[i] = ALPHABET[(random.nextDouble() * ALPHABET.size).toInt()]
        }

        return bytes
    }

    /**
     * Hashes salt then pin with SHA-256, stores the keystore-encrypted hex string in cachedKey,
     * and returns false without touching the cache if encryption fails.
     */
    fun deriveAndCacheKey(pin: String, salt: String): Boolean {
        val derivation = salt + pin
        val bytesToHash = derivation.toByteArray(charset("UTF-8"))
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(bytesToHash)

        val key = BigInteger(1, digest.digest()).toString(16)
        val encryptedData = encryptWithKeystore(key)
        if (encryptedData != null) {
            synchronized(lock) {
                cachedKey = ByteArray(encryptedData.size)
                System.arraycopy(encryptedData, 0, cachedKey, 0, encryptedData.size)
            }

            return true
        }

        return false
    }

    /**
     * Uses the certificate public key of the same entry, so decryptFromKeystore reverses it. Input
     * must fit one RSA block; errors, including those from close, are reported and give null.
     */
    fun encryptWithKeystore(plainText: String): ByteArray? {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            val start = System.currentTimeMillis()
            val privateKeyEntry = keyStore.getEntry("privateKey", null) as KeyStore.PrivateKeyEntry
            val publicKey = privateKeyEntry.certificate.publicKey as RSAPublicKey
            Log.d("crypto", "Load from keystore crypting: " + (System.currentTimeMillis() - start) + " ms")

            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, cipher)

            cipherOutputStream.write(plainText.toByteArray(charset("UTF-8")))
            cipherOutputStream.close()
            return outputStream.toByteArray()
        } catch (t: Exception) {
            logger.reportException(t)
        }
        return null
    }

    /**
     * Keys JNIBridge.encryptCbc with the UTF-8 bytes of the hex key and returns Base64 without
     * line breaks, the form getCredentials decodes.
     */
    fun encryptPassword(password: String?, pinKey: PinKey): String? {
        if (password == null) {
            return null
        }

        val passwordBytes = password.toByteArray(charset("UTF-8"))
        val key = String(pinKey.pin)
        val keyBytes = key.toByteArray(charset("UTF-8"))

        return Base64.encodeToString(JNIBridge.encryptCbc(passwordBytes, keyBytes), Base64.NO_WRAP)
    }

    /**
     * False when no key is cached. Writes username and encrypted password under the keys
     * getCredentials reads; commit finishes the write before true is returned.
     */
    fun saveCredentials(credentials: Credentials): Boolean {
        val pinKey = loadKey()
        if (pinKey == null) {
            return false
        }

        var result = false

        try {
            val encryptedPassword = encryptPassword(credentials.password, pinKey)
            if (encryptedPassword == null) {
                return false
            }

            val prefs = prefs.getPreferences().edit()
            prefs.putString("3cc42200-e49c-11eb-92eb-00155db9a44a", credentials.username)
            prefs.putString("421fb0d4-e49c-11eb-a1b0-00155db9a44a", encryptedPassword)
            prefs.commit()
            result = true
        } catch (t: Exception) {
            logger.reportException(t)
        }

        return result
    }

    /**
     * The key is derived and cached before anything is written, so saveCredentials works right
     * after. A 64-char salt and a 16-char nonce come from randomChars. Nonce plus PIN is hashed
     * apart from salt plus PIN, and that hash and the salt are stored keystore-encrypted.
     */
    fun storePin(pin: String) {
        val salt = String(randomChars(64))

        val derivationResult = deriveAndCacheKey(pin, salt)
        if (!derivationResult) {
            return
        }

        var result = false

        try {
            val nonce = String(randomChars(16))
            val pinNonce = nonce + pin
            val bytesToHash = pinNonce.toByteArray(charset("UTF-8"))
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(bytesToHash)

            val pinKey = BigInteger(1, digest.digest()).toString(16)

            if (pinKey.isNotEmpty()) {
                val encryptedPinKey = encryptWithKeystore(pinKey)
                if (encryptedPinKey != null) {
                    val encryptedSalt = encryptWithKeystore(salt)
                    if (encryptedSalt != null) {
                        val encryptedPinKeyString = Base64.encodeToString(encryptedPinKey, Base64.NO_WRAP)
                        val encryptedSaltString = Base64.encodeToString(encryptedSalt, Base64.NO_WRAP)

                        // SavedLogin gets the encrypted pin key, the plain nonce and the encrypted
                        // salt, in that order.
                        prefs.saveCredentials(SavedLogin(encryptedPinKeyString, nonce, encryptedSaltString))

                        result = true
                    }
                }
            }
        } catch (t: Exception) {
            logger.reportException(t)
        }

        // Drop the cached key when the PIN data could not be stored
        if (!result) {
            synchronized(lock) {
                cachedKey = null
            }
        }
    }

    companion object {
        /**
         * 62 characters, about 5.95 bits per random character.
         */
        private val ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray()
    }
}
