/*
 * Row of sign_history: the date string is the primary key, and time holds creation milliseconds.
 */
package com.xx.wf.common.sign.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "sign_history")
data class SignEntity(
    @PrimaryKey
    var yymmdd: String = datePattern,
    var time: Long = System.currentTimeMillis()) : Serializable
