package app.error

import app.auth.model.BiometryStatus
import app.auth.model.Credentials
import app.auth.model.EncryptedFile

interface VaultSession {

    fun applyUpdate(file: EncryptedFile)

    fun setUsername(username: String)

    fun setMasterPassword(password: String)

    /**
     * The only suspending member, so it must be called from a coroutine or another suspend
     * function.
     */
    suspend fun loadSession(): BiometryStatus

    fun clearSession()

    fun reset()

    fun setLocale(locale: String)

    fun getLocale(): String

    fun setShared(isShared: Boolean)

    fun setEmail(email: String)

    fun setToken(token: String)

    fun logout()

    fun setCredentials(cred: Credentials)

    fun sync()

    fun setDeviceId(id: String)
}
