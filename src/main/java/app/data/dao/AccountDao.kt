/*
 * Room access to the Account table: read all rows, insert with replace on conflict so an existing
 * id is overwritten, and delete every row.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.storage.model.Account

@Dao
interface AccountDao {

    @Query("SELECT * FROM Account")
    fun getAll(): Array<Account>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg account: Account)

    @Query("DELETE FROM Account")
    fun deleteAll()

}
