/*
 * Saves a login's username, encrypted password and nonce under three fixed keys in an encrypted
 * preferences file whose name comes from options, reopened on each call.
 */
package app.auth.storage

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import app.error.PrefsNamed

@SuppressLint("ApplySharedPref")
class PrefsStore(private val appContext: Context, private val options: PrefsNamed) {
    fun getPreferences(): SharedPreferences = EncryptedPrefs.openEncryptedPrefs(appContext, options.prefsName)

    fun saveCredentials(data: SavedLogin) {
        with(getPreferences().edit()) {
            putString("2cb60f4a-e49c-11eb-aade-00155db9a44a", data.username)
            putString("31b77204-e49c-11eb-99bf-00155db9a44a", data.encryptedPassword)
            putString("37860ccc-e49c-11eb-9617-00155db9a44a", data.nonce)
            // commit() writes synchronously, which the SuppressLint on the class allows.
            commit()
        }
    }
}
