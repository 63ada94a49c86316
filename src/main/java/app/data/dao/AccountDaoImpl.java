/*
 * Stores, reads back and wipes Account rows in a Room database. insertAll binds each account
 * through the insertion adapter inside one transaction. deleteAll runs the shared DELETE statement
 * in its own transaction. getAll maps every row of a SELECT into an array sized from the row
 * count. Each method first asserts that no suspending transaction is active, and each borrowed
 * statement, cursor or query is handed back when done.
 */
package app.data.dao;

import android.database.Cursor;

import app.storage.model.Account;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Account DAO on a Room database. Inserts bind fields to placeholders 1 to 9 in the column order of
 * the INSERT statement, so the two must change together.
 */
public final class AccountDaoImpl implements AccountDao {
    /**
     * Database that begins and ends every transaction and runs every query below.
     */
    public final RoomDatabase database;
    /**
     * Built once per DAO and reused for every insert; its bind method and its INSERT text are
     * defined together in the constructor.
     */
    public final EntityInsertionAdapter<Account> insertionAdapter;
    /**
     * acquire() lends the compiled DELETE statement, which must be passed back through release()
     * after use.
     */
    public final SharedSQLiteStatement deleteStatement;

    public AccountDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Account>(database) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final Account account) {
                final Account account2 = account;
                // account2 is only an alias of account. Each field is read once and bound in the
                // INSERT's column order, so url goes to placeholder 4 and title to 9.
                final String id = account2.id;
                // Placeholders are 1-based. A null field binds SQL NULL through bindNull(), and any other
                // value binds as text through bindString().
                if (id == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, id);
                }
                final String username = account2.username;
                if (username == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, username);
                }
                final String password = account2.password;
                if (password == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, password);
                }
                final String url = account2.url;
                if (url == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, url);
                }
                final String encKey = account2.encKey;
                if (encKey == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, encKey);
                }
                final String encryptedPrivateKey = account2.encryptedPrivateKey;
                if (encryptedPrivateKey == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindString(6, encryptedPrivateKey);
                }
                final String publicKey = account2.publicKey;
                if (publicKey == null) {
                    statement.bindNull(7);
                }
                else {
                    statement.bindString(7, publicKey);
                }
                // isShared has no null case and is stored as an integer, 1 for true and 0 for
                // false; getAll reads any nonzero value back as true.
                statement.bindLong(8, account2.isShared ? 1 : 0);
                final String title = account2.title;
                if (title == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, title);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes a row whose id is already stored replace the old one, as the
                // DAO's REPLACE strategy says.
                return "INSERT OR REPLACE INTO `Account` (`id`,`username`,`password`,`url`,`encKey`,`encryptedPrivateKey`,`publicKey`,`isShared`,`title`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        // Unlike the insert, this statement takes no parameters and removes every row of the table
        // at once.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM account";
            }
        };
    }

    /**
     * Because of OR REPLACE, two accounts with the same id in one call leave only the later row.
     * Since success is marked only after all rows, a throw leaves none of them committed.
     */
    @Override
    public void insertAll(final Account... array) {
        // setTransactionSuccessful() runs only after every row is inserted, and endTransaction()
        // runs on every path. An empty array still reaches setTransactionSuccessful().
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // One statement is reused for all rows, each bound and then executed; it is handed
            // back even if a row throws.
            this.insertionAdapter.insert(array);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before beginTransaction(). On failure, endTransaction() and release() both run before the throwable
        // is rethrown.
        final SupportSQLiteStatement statement = this.deleteStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        catch (final Throwable throwable) {
            this.database.endTransaction();
            this.deleteStatement.release(statement);
            throw throwable;
        }
        // On the success path the transaction ends only after setTransactionSuccessful(), so the
        // delete is committed.
        this.database.endTransaction();
        // Release the shared statement
        this.deleteStatement.release(statement);
    }

    @Override
    public Account[] getAll() {
        // The query text has no placeholders, hence 0 arguments, and it is released back to Room's
        // pool in the finally block.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM account", 0);
        this.database.assertNotSuspendingTransaction();
        // The null argument passes no cancellation signal.
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indices are looked up by name once, before the loop. A column name missing
            // from the result makes the lookup throw, so these names must match the Account table.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "username");
            final int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "password");
            final int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            final int encKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encKey");
            final int encryptedPrivateKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPrivateKey");
            final int publicKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publicKey");
            final int isSharedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShared");
            final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            // The array is sized up front, and index fills it in cursor order: three rows fill
            // slots 0, 1 and 2. An empty table returns a zero-length array, not null.
            final Account[] array = new Account[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                final String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                final String username = cursor.isNull(usernameIndex) ? null : cursor.getString(usernameIndex);
                final String password = cursor.isNull(passwordIndex) ? null : cursor.getString(passwordIndex);
                final String url = cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex);
                final String encKey = cursor.isNull(encKeyIndex) ? null : cursor.getString(encKeyIndex);
                final String encryptedPrivateKey = cursor.isNull(encryptedPrivateKeyIndex) ? null : cursor.getString(encryptedPrivateKeyIndex);
                final String publicKey = cursor.isNull(publicKeyIndex) ? null : cursor.getString(publicKeyIndex);
                final boolean isShared = cursor.getInt(isSharedIndex) != 0;
                final String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                array[index] = new Account(id, username, password, url, encKey, encryptedPrivateKey, publicKey, isShared, title);
                index++;
            }
            return array;
        }
        finally {
            // Closing the cursor and releasing the query run on every path, including when a
            // column lookup throws.
            cursor.close();
            query.release();
        }
    }

}
