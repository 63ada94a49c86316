/*
 * Gives PIN-protected access to login data kept by KeystoreVault and PrefsStore. verifyPin checks
 * the PIN and, on success, caches a derived key in the vault; getCredentials needs that key and
 * returns null until it exists. lock drops the key, so verifyPin must run again before credentials
 * can be read. getUsername and isPinEnabled only test that entries are stored.
 */
package app.auth.storage

import android.content.Context
import android.util.Base64
import app.auth.model.Credentials
import app.error.ComponentConfig
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.crypto.JNIBridge
import java.math.BigInteger
import java.security.MessageDigest

class AuthStore(context: Context, options: ComponentConfig) : PasswordManagerComponentWithPin.PinAuthenticator {
    /**
     * The same PrefsStore goes to the vault, so prefs and vault.prefs read one store.
     */
    private val prefs = PrefsStore(context, options)
    val vault = KeystoreVault(context, prefs, options.errorReporter)

    /**
     * Null when no key is cached, when username or password is missing, or when decryption throws;
     * the exception is reported, not rethrown.
     */
    fun getCredentials(): Credentials?{
        val pinKey = vault.loadKey()
        if (pinKey == null) {
            return null
        }
        var credentials: Credentials? = null

        val sharedPrefs = vault.prefs.getPreferences()

        val username = sharedPrefs.getString("3cc42200-e49c-11eb-92eb-00155db9a44a", null)
        val encryptedPassword = sharedPrefs.getString("421fb0d4-e49c-11eb-a1b0-00155db9a44a", null)
        try {
            val passwordEncrypted = encryptedPassword?.let { Base64.decode(it, Base64.NO_WRAP) }
            var password: String? = null

            if (passwordEncrypted != null) {
                // The cached key is the hex SHA-256 string from deriveAndCacheKey; its UTF-8 bytes
                // must match the bytes encryptPassword used.
                val key = String(pinKey.pin)
                val keyBytes = key.toByteArray(charset("UTF-8"))
                password = JNIBridge.decryptCbc(passwordEncrypted, keyBytes)
            }

            if (username != null && password != null) {
                credentials = Credentials(username, password)
            }
        } catch (t: Exception) {
            vault.logger.reportException(t)
        }

        return credentials
    }

    /**
     * Needs all three entries. The entry read as encryptedSalt, followed by the PIN, is hashed and
     * compared with the decrypted pin key; the decrypted nonce entry then salts deriveAndCacheKey.
     * A mismatch, a keystore failure or an exception gives false.
     */
    fun verifyPin(pin: String): Boolean {
        val sharedPrefs = vault.prefs.getPreferences()
        val encryptedPinKey = sharedPrefs.getString("2cb60f4a-e49c-11eb-aade-00155db9a44a", null)
        val encryptedSalt = sharedPrefs.getString("31b77204-e49c-11eb-99bf-00155db9a44a", null)
        val nonce = sharedPrefs.getString("37860ccc-e49c-11eb-9617-00155db9a44a", null)

        if (encryptedPinKey == null || encryptedSalt == null || nonce == null) {
            return false
        }

        var result = false

        try {
            val pinNonce = encryptedSalt + pin
            val bytesToHash = pinNonce.toByteArray(charset("UTF-8"))
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(bytesToHash)

            // BigInteger drops leading zero nibbles, e.g. digest bytes 0x0A 0xFF... give 'aff...';
            // storePin converts the same way, so equal inputs still match.
            val derivedPinKey = BigInteger(1, digest.digest()).toString(16)

            if (derivedPinKey.isEmpty()) {
                return result
            }

            val encryptedPinKeyData = Base64.decode(encryptedPinKey, Base64.NO_WRAP)
            val pinKey = vault.decryptFromKeystore(encryptedPinKeyData)  ?: return result

            val encryptedSaltData = Base64.decode(nonce, Base64.NO_WRAP)
            val salt = vault.decryptFromKeystore(encryptedSaltData)  ?: return result

            if (pinKey == derivedPinKey) {
                result = vault.deriveAndCacheKey(pin, salt)
            }
        } catch (t: Exception) {
            vault.logger.reportException(t)
        }

        return result
    }

    /**
     * Returns the username only when the pin key, both salt entries and the encrypted password are
     * all stored; otherwise null.
     */
    fun getUsername(): String? {
        val sharedPrefs = prefs.getPreferences()
        val username = sharedPrefs.getString("3cc42200-e49c-11eb-92eb-00155db9a44a", null)
        val encryptedPinKey = sharedPrefs.getString("2cb60f4a-e49c-11eb-aade-00155db9a44a", null)
        val encryptedSalt = sharedPrefs.getString("31b77204-e49c-11eb-99bf-00155db9a44a", null)
        val nonce = sharedPrefs.getString("37860ccc-e49c-11eb-9617-00155db9a44a", null)
        val encryptedPassword = sharedPrefs.getString("421fb0d4-e49c-11eb-a1b0-00155db9a44a", null)

        if (encryptedPinKey == null || encryptedSalt == null || encryptedPassword == null || nonce == null) {
            return null
        }

        return username
    }

    override fun lock() {
        vault.dropCachedKey()
    }

    /**
     * PIN data is stored exactly when getUsername finds it.
     */
    override suspend fun isPinEnabled(): Boolean = getUsername() != null
}
