/*
 * Holds three nullable strings; storePin passes one to PrefsStore.saveCredentials.
 */
package app.auth.storage

class SavedLogin(
    val username: String?,
    val encryptedPassword: String?,
    val nonce: String?
)
