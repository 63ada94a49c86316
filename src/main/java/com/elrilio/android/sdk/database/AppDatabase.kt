package com.elrilio.android.sdk.database

import androidx.room.RoomDatabase
import app.data.dao.AccountDao

/**
 * Abstract; an implementation supplies accountDao, the only route to AccountDao here.
 */
abstract class AppDatabase: RoomDatabase() {

    abstract fun accountDao(): AccountDao
}
