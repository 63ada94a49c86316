package app.data.repo;

import app.data.dao.AccountDao;

import i.i.b.e_2;

/**
 * Deletes all stored accounts
 */
public final class AccountCleanupRunnable implements Runnable {
    public final AppDatabaseHolder database;

    public AccountCleanupRunnable(final AppDatabaseHolder database) {
        this.database = database;
    }

    /**
     * Removes every account row. The DAO is fetched from the holder's database again on each run.
     */
    @Override
    public final void run() {
        AppDatabaseHolder holder = this.database;
        e_2.e(holder, "this$0");
        AccountDao dao = holder.database.accountDao();
        e_2.c(dao);
        dao.deleteAll();
    }
}
