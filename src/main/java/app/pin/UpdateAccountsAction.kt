/*
 * Starts an account update in the background and returns at once, without waiting for it.
 */
package app.pin

import app.storage.model.Account
import com.elrilio.android.sdk.PasswordManagerComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateAccountsAction(private val component: PasswordManagerComponent) : (Array<Account>) -> Unit {

    override fun invoke(accounts: Array<Account>) {
        // GlobalScope is bound to no lifecycle, and the listener is called on an IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            UpdateAccountsCoroutine(component, accounts).run()
        }
    }
}
