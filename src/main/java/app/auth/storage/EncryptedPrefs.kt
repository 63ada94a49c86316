package app.auth.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import g.d.c.a.r

fun openEncryptedPrefs(context: Context, fileName: String): SharedPreferences {
    val masterKeyAlias = "EncryptedSecureStorageMasterKey"

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    val prefKeyEncryptionScheme = f.u.a.a.b.AES256_SIV
    val prefValueEncryptionScheme = f.u.a.a.c.AES256_GCM

    g.d.c.a.u.b.a
    r.f(g.d.c.a.u.a(), true)
    r.g(g.d.c.a.u.c())
    g.d.c.a.t.a.a()

    // Keyset used for the preference keys
    val keyKeysetBuilder = g.d.c.a.v.a.a.b()
    keyKeysetBuilder.e = prefKeyEncryptionScheme.g_3
    keyKeysetBuilder.d(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", fileName)
    val keyMasterKeyUri = "android-keystore://" + masterKeyAlias
    if (!keyMasterKeyUri.startsWith("android-keystore://")) {
        throw IllegalArgumentException("key URI must start with android-keystore://")
    }
    keyKeysetBuilder.c_3 = keyMasterKeyUri
    val keyKeysetManager = keyKeysetBuilder.a()
    val keysetHandle = synchronized(keyKeysetManager) {
        keyKeysetManager.c_3.b()
    }

    // Keyset used for the preference values
    val valueKeysetBuilder = g.d.c.a.v.a.a.b()
    valueKeysetBuilder.e = prefValueEncryptionScheme.g_3
    valueKeysetBuilder.d(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", fileName)
    val valueMasterKeyUri = "android-keystore://" + masterKeyAlias
    if (!valueMasterKeyUri.startsWith("android-keystore://")) {
        throw IllegalArgumentException("key URI must start with android-keystore://")
    }
    valueKeysetBuilder.c_3 = valueMasterKeyUri
    val valueKeysetManager = valueKeysetBuilder.a()
    val valueKeysetHandle = synchronized(valueKeysetManager) {
        valueKeysetManager.c_3.b()
    }

    val keyAead = keysetHandle.b(g.d.c.a.c::class.java)
    val valueAead = valueKeysetHandle.b(g.d.c.a.a::class.java)

    return f.u.a.a(
        fileName,
        masterKeyAlias,
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE),
        valueAead,
        keyAead
    )
}

fun getEncryptedString(context: Context, key: String, sharedPrefsFileName: String): String? {
    val cipheredString = openEncryptedPrefs(context, sharedPrefsFileName).getString(key, null) ?: return null

    return cipheredString
}

fun putEncryptedString(context: Context, key: String, value: String?, sharedPrefsFileName: String) {
    openEncryptedPrefs(context, sharedPrefsFileName).edit().putString(key, value).apply()
}
