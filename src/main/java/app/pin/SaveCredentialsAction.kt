/*
 * Stores a username and a libsodium password-hash string in encrypted preferences, each under a
 * fixed key in the store named by the component options.
 */
package app.pin

import app.auth.model.Credentials
import app.auth.storage.EncryptedPrefs
import app.crypto.SodiumCrypto
import com.elrilio.android.sdk.PasswordManagerComponent
import org.libsodium.jni.SodiumJNI
import org.libsodium.jni.encoders.Encoder.HEX

class SaveCredentialsAction(private val component: PasswordManagerComponent) : (Credentials) -> Unit {

    override fun invoke(credentials: Credentials) {
        EncryptedPrefs.putEncryptedString(component.context, "fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2", credentials.username, component.options.prefsName)
        // touches SodiumCrypto so that its class is initialised
        SodiumCrypto.ENCODING_ID
        // Sized by crypto_pwhash_strbytes because crypto_pwhash_str fills this buffer with the
        // encoded hash string, which already embeds its own salt and parameters.
        val salt = ByteArray(SodiumJNI.crypto_pwhash_strbytes())
        val passwordEncoded = credentials.password.toByteArray(Charsets.UTF_8)
        // The interactive ops and memory limits trade hashing strength for speed.
        SodiumJNI.crypto_pwhash_str(salt, passwordEncoded, passwordEncoded.size, SodiumJNI.crypto_pwhash_opslimit_interactive(), SodiumJNI.crypto_pwhash_memlimit_interactive())
        // The hex encoding of that whole buffer is what gets stored.
        val passwordHash = HEX.encode(salt)
        EncryptedPrefs.putEncryptedString(component.context, "08556033-7ed5-4af8-88c3-3eb2d32ac375", passwordHash, component.options.prefsName)
    }
}
