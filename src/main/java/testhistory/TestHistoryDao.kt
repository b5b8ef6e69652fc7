/*
 * Room generates the implementation. deleteById returns the number of rows removed, which is 0
 * when no row has that id. queryByType returns an empty list when no row has the type.
 */
package testhistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.xx.wf.ui.network_speed.normal.history.db.SpeedHistoryEntity

/**
 * The speed_history table; a type's rows come newest first.
 */
@Dao
interface TestHistoryDao {
    @Insert
    fun insert(entity: SpeedHistoryEntity)

    @Query("DELETE FROM speed_history WHERE id = :id")
    fun deleteById(id: Int): Int

    @Query("SELECT * FROM speed_history WHERE speedType = :type ORDER BY id DESC")
    fun queryByType(type: Int): List<SpeedHistoryEntity>
}
