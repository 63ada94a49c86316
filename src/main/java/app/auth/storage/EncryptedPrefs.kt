/*
 * Opens a named SharedPreferences file and reads or writes single strings in it. From API 23 on
 * the file uses EncryptedSharedPreferences; below that it is a plain private file. Every call
 * reopens the file.
 */
package app.auth.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences

object EncryptedPrefs {
    fun openEncryptedPrefs(context: Context, fileName: String): SharedPreferences {
        val masterKeyAlias = "EncryptedSecureStorageMasterKey"

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }

        return EncryptedSharedPreferences.create(
            fileName,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Returns null when the key is absent.
     */
    fun getEncryptedString(context: Context, key: String, sharedPrefsFileName: String): String? {
        val cipheredString = openEncryptedPrefs(context, sharedPrefsFileName).getString(key, null) ?: return null

        return cipheredString
    }

    fun putEncryptedString(context: Context, key: String, value: String?, sharedPrefsFileName: String) {
        // A null value removes the key; apply writes asynchronously.
        openEncryptedPrefs(context, sharedPrefsFileName).edit().putString(key, value).apply()
    }
}
