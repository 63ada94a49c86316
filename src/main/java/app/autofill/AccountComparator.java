/*
 * Orders accounts by the natural, case-sensitive String order of their url fields, through one
 * shared instance.
 */
package app.autofill;

import app.storage.model.Account;

import java.util.Comparator;

/**
 * Comparator for sorting accounts by URL
 */
public final class AccountComparator implements Comparator<Account> {
    public static final AccountComparator INSTANCE = new AccountComparator();

    @Override
    public final int compare(Account a, Account b) {
        String url0 = (a == null) ? null : a.url;

        String url1 = (b == null) ? null : b.url;

        // For example "a.com" sorts before "b.com". Both urls must be non-null, since compareTo is
        // called on url0 and given url1.
        return url0.compareTo(url1);
    }
}
