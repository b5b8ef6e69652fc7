/*
 * Room DAO for fente_via. insert returns the new row id, and delete matches rows by primary key
 * and returns how many were removed.
 */
package app.fentevia

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FenteViaDao {

    @Insert
    fun insert(entity: FenteViaEntity): Long

    /** Newest first. */
    @Query("SELECT * FROM fente_via ORDER BY time DESC, id DESC")
    fun getAll(): List<FenteViaEntity>

    @Delete
    fun delete(list: List<FenteViaEntity>): Int
}
