/*
 * Room access to withdrawal_records_history: inserts or updates a record, replacing rows on key
 * conflict, and reads every record.
 */
package com.xx.wf.ui.exchange.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface WithdrawalRecordsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: WithdrawalRecordsEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: WithdrawalRecordsEntity)

    /**
     * "where 1=1" filters nothing, and rows come newest first.
     */
    @Query("select * from withdrawal_records_history where 1=1 order by time desc ")
    fun queryAll(): List<WithdrawalRecordsEntity>
}
