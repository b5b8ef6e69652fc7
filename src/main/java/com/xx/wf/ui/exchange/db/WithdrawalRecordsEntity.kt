/*
 * Holds one withdrawal record. An id of 0 lets Room assign the key, and time defaults to epoch
 * milliseconds at creation.
 */
package com.xx.wf.ui.exchange.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "withdrawal_records_history")
data class WithdrawalRecordsEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var coins: Long = 0,
    var queue: Long = 99999L,
    var time: Long = System.currentTimeMillis()
) : Serializable
