/*
 * Room entity for one stored account, keyed by id, holding display fields and the encrypted
 * material that AccountDecryptor consumes. It is built either from explicit values or from a JSON
 * object, where missing string keys become empty strings.
 */
package app.storage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity
class Account {

    @PrimaryKey
    @JvmField
    var id: String

    @JvmField
    var username: String
    @JvmField
    var password: String
    @JvmField
    var url: String

    /**
     * encKey and publicKey are hex strings used in the sealed-box step; encryptedPrivateKey and
     * password go to JniSigner inside EncryptedPayload objects.
     */
    @JvmField
    var encKey: String
    @JvmField
    var encryptedPrivateKey: String
    @JvmField
    var publicKey: String

    @JvmField
    var isShared: Boolean
    @JvmField
    var title: String

    constructor(
        id: String,
        username: String,
        password: String,
        url: String,
        encKey: String,
        encryptedPrivateKey: String,
        publicKey: String,
        isShared: Boolean,
        title: String
    ) {
        this.id = id
        this.username = username
        this.password = password
        this.url = url
        this.encKey = encKey
        this.encryptedPrivateKey = encryptedPrivateKey
        this.publicKey = publicKey
        this.isShared = isShared
        this.title = title
    }

    constructor(account: JSONObject) {
        this.id = account.optString("id")
        this.username = account.optString("username")
        this.password = account.optString("password")
        this.url = account.optString("url")

        this.encKey = account.optString("encKey")
        this.encryptedPrivateKey = account.optString("encryptedPrivateKey")
        this.publicKey = account.optString("publicKey")

        // Falls back to false when the key is absent or cannot be read as a boolean.
        this.isShared = account.optBoolean("isShared", false)
        this.title = account.optString("title")
    }
}
