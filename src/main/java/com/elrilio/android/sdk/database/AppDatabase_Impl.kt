/*
 * Room database implementation with a single Account table at schema version 1. createOpenHelper
 * supplies the create, drop and open callbacks and wraps them in the configured SQLite helper. The
 * invalidation tracker watches Account, and accountDao hands out one DAO shared by all callers.
 */
package com.elrilio.android.sdk.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.data.dao.AccountDao
import app.data.dao.AccountDaoImpl

/**
 * Room's implementation of AppDatabase, found by Room.databaseBuilder under this name: the Account
 * table at schema version 1.
 */
class AppDatabase_Impl : AppDatabase() {
    @Volatile
    private var accountDao: AccountDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // When an existing file opens, RoomOpenHelper compares IDENTITY_HASH with the hash stored
        // in room_master_table; with a different value, Room will not open that file as this
        // schema.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL(CREATE_ACCOUNT)
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                // Writes the hash in the same creation pass, so a new file is recognised as this
                // schema when it is next opened.
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                // Room calls this for a destructive migration; Account is the only table dropped.
                db.execSQL("DROP TABLE IF EXISTS `Account`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                // Assigned before the tracker starts, so the tracker works against this open
                // connection.
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY_HASH, IDENTITY_HASH)
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(callback)
            .build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    /**
     * Both maps are empty, so there are no shadow tables or views; only changes to Account are
     * tracked.
     */
    override fun createInvalidationTracker() =
        InvalidationTracker(this, HashMap(), HashMap(), "Account")

    override fun clearAllTables() {
        // Throws when called on the main thread.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // The delete commits only if setTransactionSuccessful ran; on a failure,
            // endTransaction rolls it back.
            beginTransaction()
            db.execSQL("DELETE FROM `Account`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    override fun accountDao(): AccountDao =
        accountDao ?: synchronized(this) {
            accountDao ?: AccountDaoImpl(this).also { accountDao = it }
        }

    private companion object {
        const val IDENTITY_HASH = "a3f2c1d4e5b6978812345678abcdef01"
        /**
         * isShared is an INTEGER column, since Room stores a boolean as 0 or 1. id is the TEXT
         * primary key, so inserting a duplicate id conflicts.
         */
        const val CREATE_ACCOUNT = "CREATE TABLE IF NOT EXISTS `Account` (`id` TEXT NOT NULL, " +
            "`username` TEXT NOT NULL, `password` TEXT NOT NULL, `url` TEXT NOT NULL, " +
            "`encKey` TEXT NOT NULL, `encryptedPrivateKey` TEXT NOT NULL, `publicKey` TEXT NOT NULL, " +
            "`isShared` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`id`))"
    }
}
