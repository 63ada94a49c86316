/*
 * Passes an account chosen in the autofill list on to the component's account-selected listener,
 * if one is set.
 */
package app.autofill

import app.storage.model.Account
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent

class AccountSelectedListener(val component: PasswordManagerAutoFillComponent) :
     Function1<Account, Unit> {
    override operator fun invoke(account: Account) {
        component.accountSelectedListener?.invoke(account)
    }
}
