/*
 * Forwards a click to the account-click callback held by the AccountAdapter, passing the account
 * fixed at construction. The clicked view is not used.
 */
package app.autofill;

import android.view.View;

import app.storage.model.Account;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Notifies the adapter's listener that an account was selected
 */
public final class AccountClickListener implements View.OnClickListener {
    public final AccountAdapter adapter;
    public final Account account;

    public AccountClickListener(final AccountAdapter adapter, final Account account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        AccountAdapter adapter = this.adapter;
        Account account = this.account;
        Function1<Account, Unit> listener = adapter.getAccountClickListener();
        // The adapter's callback may be unset, and then the click does nothing.
        if (listener != null) {
            listener.invoke(account);
        }
    }
}
