/*
 * Declares what a host provides to the vault flow. This covers storing session data such as files,
 * credentials, shared state and locale, and ending, resetting or logging out of the session. It
 * also covers UI actions such as messages, back navigation and opening URLs or settings.
 */
package app.error

import app.auth.model.BiometryStatus
import app.auth.model.Credentials
import app.auth.model.EncryptedFile

interface VaultSession {

    fun saveFile(downloadFile: EncryptedFile)

    fun setUsername(url: String)

    fun setMasterPassword(password: String?)

    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun loadSession(): BiometryStatus

    fun clearSession()

    fun reset()

    fun changeLocale(locale: String)

    fun getLocale(): String

    fun setShared(shared: Boolean)

    fun logout()

    fun setCredentials(credentials: Credentials?)

    fun handleBackPress()

    fun showMessage(text: String?)

    fun cancelActivityResult()

    fun disableAutofill()

    fun openUrlInBrowser(url: String?)

    fun openSecuritySettings(screenName: String)
}
