/*
 * Builds the Room database when the holder is created, using the name from DatabaseOptions. If the
 * schema version changes without a migration, the tables are dropped and recreated.
 */
package app.data.repo

import android.content.Context
import androidx.room.Room
import app.error.DatabaseOptions
import com.elrilio.android.sdk.database.AppDatabase

class AppDatabaseHolder(
    viewContext: Context,
    databaseOptions: DatabaseOptions
) {
    val database = Room.databaseBuilder(viewContext, AppDatabase::class.java, databaseOptions.databaseName)
            .fallbackToDestructiveMigration()
            .build()
}
