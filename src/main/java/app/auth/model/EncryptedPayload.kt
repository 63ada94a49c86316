/*
 * Parses a JSON string into decoded iv, salt and ct bytes plus iter and ks ints; a missing field
 * makes the constructor throw JSONException.
 */
package app.auth.model

import android.util.Base64
import app.error.SignableParams
import org.json.JSONObject

class EncryptedPayload(encryptedPrivateKey: String) : SignableParams {
    val iterations: Int
    val keySize: Int
    val iv: ByteArray
    val salt: ByteArray
    val ciphertext: ByteArray

    init {
        val dataJson = JSONObject(encryptedPrivateKey)

        iv = Base64.decode(dataJson.getString("iv"), Base64.DEFAULT)
        salt = Base64.decode(dataJson.getString("salt"), Base64.DEFAULT)
        ciphertext = Base64.decode(dataJson.getString("ct"), Base64.DEFAULT)

        // Read only to require v; a missing or non-numeric value throws.
        dataJson.getInt("v") // Ignore

        iterations = dataJson.getInt("iter")
        keySize = dataJson.getInt("ks")

        dataJson.getInt("ts") // Ignore
    }
}
