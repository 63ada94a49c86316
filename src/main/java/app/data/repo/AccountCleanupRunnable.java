package app.data.repo;

import app.data.dao.AccountDao;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(holder, "this$0");
        AccountDao dao = holder.getDatabase().accountDao();
        Intrinsics.checkNotNull(dao);
        dao.deleteAll();
    }
}
