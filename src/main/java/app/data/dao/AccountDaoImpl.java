package app.data.dao;

import android.database.Cursor;

import app.storage.model.Account;
import f.s.e_2;
import f.s.j_2;
import f.s.l;
import f.s.n;
import f.v.a.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Account DAO on database j_2. Inserts bind fields to placeholders 1 to 9 in the column order of
 * the INSERT statement, so the two must change together.
 */
public final class AccountDaoImpl implements AccountDao {
    public final j_2 database;
    public final e_2<Account> insertionAdapter;
    public final n deleteStatement;

    public AccountDaoImpl(final j_2 database) {
        this.database = database;
        this.insertionAdapter = new e_2<Account>(database) {
            @Override
            public void e(final f_2 statement, final Account account) {
                final Account account2 = account;
                final String id = account2.id;
                // Placeholders are 1-based. A null field binds SQL NULL through v(), and any other
                // value binds as text through l().
                if (id == null) {
                    statement.v(1);
                }
                else {
                    statement.l(1, id);
                }
                final String username = account2.username;
                if (username == null) {
                    statement.v(2);
                }
                else {
                    statement.l(2, username);
                }
                final String password = account2.password;
                if (password == null) {
                    statement.v(3);
                }
                else {
                    statement.l(3, password);
                }
                final String url = account2.url;
                if (url == null) {
                    statement.v(4);
                }
                else {
                    statement.l(4, url);
                }
                final String encKey = account2.encKey;
                if (encKey == null) {
                    statement.v(5);
                }
                else {
                    statement.l(5, encKey);
                }
                final String encryptedPrivateKey = account2.encryptedPrivateKey;
                if (encryptedPrivateKey == null) {
                    statement.v(6);
                }
                else {
                    statement.l(6, encryptedPrivateKey);
                }
                final String publicKey = account2.publicKey;
                if (publicKey == null) {
                    statement.v(7);
                }
                else {
                    statement.l(7, publicKey);
                }
                // isShared is stored as an integer: true as 1, false as 0.
                statement.m(8, (long)(account2.isShared ? 1 : 0));
                final String title = account2.title;
                if (title == null) {
                    statement.v(9);
                }
                else {
                    statement.l(9, title);
                }
            }

            @Override
            public String c() {
                // OR ABORT makes a constraint violation throw, which leaves the loop in insertAll
                // before n() is reached.
                return "INSERT OR ABORT INTO `Account` (`id`,`username`,`password`,`url`,`encKey`,`encryptedPrivateKey`,`publicKey`,`isShared`,`title`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        this.deleteStatement = new n(database) {
            @Override
            public String c() {
                return "DELETE FROM account";
            }
        };
    }

    @Override
    public void insertAll(final Account... array) {
        // n() runs only after every row is inserted, and f() runs on every path. An empty array
        // still reaches n().
        this.database.b();
        this.database.c();
        try {
            final e_2<Account> insertionAdapter = this.insertionAdapter;
            final f_2 statement = insertionAdapter.a();
            // One statement is reused for all rows, each bound and then executed by B(). d() hands
            // it back even if a row throws.
            try {
                for (final Account entity : array) {
                    insertionAdapter.e(statement, entity);
                    statement.B();
                }
            }
            finally {
                insertionAdapter.d(statement);
            }
            this.database.n();
        }
        finally {
            this.database.f();
        }
    }

    @Override
    public void deleteAll() {
        this.database.b();
        // The statement is taken before c(). On failure, f() and d() both run before the throwable
        // is rethrown.
        final f_2 statement = this.deleteStatement.a();
        this.database.c();
        try {
            statement.p();
            this.database.n();
        }
        catch (final Throwable throwable) {
            this.database.f();
            this.deleteStatement.d(statement);
            throw throwable;
        }
        this.database.f();
        // Release the shared statement
        final n deleteStatement = this.deleteStatement;
        // Only the shared instance c is tracked by flag a; any other statement is left as is.
        if (statement == deleteStatement.c) {
            deleteStatement.a.set(false);
        }
    }

    @Override
    public Account[] getAll() {
        final l query = l.e("SELECT * FROM account", 0);
        this.database.b();
        final Cursor cursor = f.s.p.b.b(this.database, query, false, null);
        try {
            // Column indexes are looked up once by name, before the loop.
            final int idIndex = f.q.b.f(cursor, "id");
            final int usernameIndex = f.q.b.f(cursor, "username");
            final int passwordIndex = f.q.b.f(cursor, "password");
            final int urlIndex = f.q.b.f(cursor, "url");
            final int encKeyIndex = f.q.b.f(cursor, "encKey");
            final int encryptedPrivateKeyIndex = f.q.b.f(cursor, "encryptedPrivateKey");
            final int publicKeyIndex = f.q.b.f(cursor, "publicKey");
            final int isSharedIndex = f.q.b.f(cursor, "isShared");
            final int titleIndex = f.q.b.f(cursor, "title");
            // The array is sized by the row count up front, so an empty table yields an empty
            // array.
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
                // Any nonzero value reads as true, matching the 1 or 0 written on insert.
                final boolean isShared = cursor.getInt(isSharedIndex) != 0;
                final String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                array[index] = new Account(id, username, password, url, encKey, encryptedPrivateKey, publicKey, isShared, title);
                index++;
            }
            return array;
        }
        finally {
            // The cursor and query are released even when reading a row throws.
            cursor.close();
            query.f();
        }
    }

}
