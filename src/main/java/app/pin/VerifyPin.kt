/*
 * Checks an entered PIN off the main thread, then either marks it incorrect, falls back to the web
 * view and resets the app when no stored credentials exist, finishes biometry enrollment, or
 * unlocks. Unlocking reuses a live session or logs in with the stored master password.
 */
package app.pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import passwatch.co.R

internal suspend fun PasswordManagerComponentWithPin.verifyPinFlow(pin: String) {
    val isPinValid = withContext(Dispatchers.IO) { pinModule.verifyPin(pin) }
    dismissProgressDialog()
    // On a wrong PIN, credentials are never read.
    if (!isPinValid) {
        viewBinding.pinScreen.onPinIncorrect()
        return
    }
    val masterPassword = withContext(Dispatchers.IO) { pinModule.getCredentials() }
    showPrepareDialog()
    viewBinding.pinScreen.clearPinInput()
    when {
        masterPassword == null -> {
            viewBinding.pinScreen.hideScreen()
            showScreen(UnlockMethod.WEB_VIEW)
            showErrorSnackbar(R.string.PROBLEM_CHECK_PIN_CREDENTIALS)
            resetWebApp()
        }
        biometryPending -> enableBiometry(pin)
        else -> coroutineScope.launch {
            val isLoggedIn = viewBinding.passwordManager.isLoggedIn()
            // An active session can be reused without logging in again
            if ((lastActivityTime != 0L && isLoggedIn) || pinPending) {
                lastActivityTime = 0L
                dismissProgressDialog()
                showScreen(UnlockMethod.WEB_VIEW)
                viewBinding.pinScreen.hideScreen()
                viewBinding.pinScreen.clearPinInput()
            } else {
                dismissProgressDialog()
                progressDialogBuilder.setTitle(R.string.DIALOG_TITLE_LOGIN_INTO_APP)
                progressDialog = progressDialogBuilder.create()
                viewBinding.passwordManager.login(masterPassword)
            }
        }
    }
}
