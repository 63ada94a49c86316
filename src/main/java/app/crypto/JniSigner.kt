/*
 * Passes an EncryptedPayload's fields and the UTF-8 password bytes to the native JNIBridge call
 * and returns the string that call yields.
 */
package app.crypto

import app.auth.model.EncryptedPayload
import app.error.SignableParams
import com.elrilio.android.sdk.crypto.JNIBridge
import java.nio.charset.Charset

object JniSigner {

    fun signPassword(password: String, signParams: SignableParams): String {
        // Any SignableParams other than an EncryptedPayload makes this cast throw
        // ClassCastException.
        val sigParams = signParams as EncryptedPayload
        return JNIBridge.getMsgFromJni(sigParams.iv, sigParams.ciphertext, password.toByteArray(Charset.forName("UTF-8")), sigParams.salt, sigParams.iterations, sigParams.keySize / 8)
    }

}
