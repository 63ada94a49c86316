/*
 * Decrypts a JSON envelope of Base64 fields with a password through a native call off the main
 * thread. It resolves the page promise with the result, or rejects it with one fixed error code
 * whatever the cause.
 */
package app.webbridge

import android.util.Base64
import com.elrilio.android.sdk.crypto.JNIBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun decryptSjcl(
    bridge: BridgeWebViewClient,
    promiseId: String,
    encryptedData: String,
    password: String
) {
    try {
        val result = withContext(Dispatchers.Default) {
            val json = JSONObject(encryptedData)
            val iv = Base64.decode(json.getString("iv"), Base64.DEFAULT)
            val salt = Base64.decode(json.getString("salt"), Base64.DEFAULT)
            val ct = Base64.decode(json.getString("ct"), Base64.DEFAULT)
            // Read only so that a missing or non-integer "v" (and "ts" below) throws and rejects.
            json.getInt("v")
            val iterations = json.getInt("iter")
            // Converts bits to bytes: ks 256 gives 32.
            val keySize = json.getInt("ks") / 8
            json.getInt("ts")
            JNIBridge.getMsgFromJni(
                iv,
                ct,
                password.toByteArray(Charsets.UTF_8),
                salt,
                iterations,
                keySize
            )
        }
        bridge.resolvePromise(promiseId, result)
    } catch (e: Exception) {
        bridge.rejectPromise(promiseId, "crypto_operation_failed")
    }
}
