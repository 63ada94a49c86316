/*
 * Caches the accounts, then notifies the listener.
 */
package app.pin

import app.storage.model.Account
import com.elrilio.android.sdk.PasswordManagerComponent

class UpdateAccountsCoroutine(private val component: PasswordManagerComponent, private val accounts: Array<Account>) {

    suspend fun run() {
        // Caching first means the listener already sees the updated cache.
        component.setCachedAccounts(accounts)
        component.updateAccountsListener?.invoke(accounts)
    }
}
