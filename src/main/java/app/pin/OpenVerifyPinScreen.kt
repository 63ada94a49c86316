/*
 * Reads login state first, opens any pending intent URL once by clearing it, then checks the PIN
 * only if logged out.
 */
package app.pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

internal suspend fun PasswordManagerComponentWithPin.openVerifyPinScreenIfNotLoggedIn() {
    val isLoggedIn = viewBinding.passwordManager.isLoggedIn()
    urlFromIntent?.let {
        urlFromIntent = null
        viewBinding.passwordManager.navigateTo(it)
    }
    if (!isLoggedIn) checkPinState() else dismissProgressDialog()
}
