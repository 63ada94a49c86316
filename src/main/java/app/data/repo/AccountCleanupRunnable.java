/*
 * Deletes every stored account when run. It gets the account DAO from the holder's database only
 * at that moment and calls deleteAll, on whatever thread runs it.
 */
package app.data.repo;

import app.data.dao.AccountDao;

/**
 * Deletes all stored accounts
 */
public final class AccountCleanupRunnable implements Runnable {
    public final AppDatabaseHolder database;

    public AccountCleanupRunnable(final AppDatabaseHolder database) {
        this.database = database;
    }

    @Override
    public final void run() {
        AppDatabaseHolder holder = this.database;
        AccountDao dao = holder.getDatabase().accountDao();
        dao.deleteAll();
    }
}
