/*
 * Room queries on sign_history: fetch one row by its date key, or insert, where an existing key
 * keeps its old row.
 */
package com.xx.wf.common.sign.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SignDao {
    @Query("select * from sign_history where yymmdd =:yymmdd")
    fun findByDate(yymmdd: String?): SignEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(entity: SignEntity)
}
