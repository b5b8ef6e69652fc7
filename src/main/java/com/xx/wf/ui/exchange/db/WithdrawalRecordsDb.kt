/*
 * Keeps one process-wide Room database for withdrawal records and hands out its DAO. getDatabase
 * builds the instance on its first call and returns the same one afterwards. @Synchronized stops
 * two threads from each building their own instance.
 */
package com.xx.wf.ui.exchange.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [WithdrawalRecordsEntity::class], version = 1,exportSchema = false)
abstract class WithdrawalRecordsDb : RoomDatabase() {
    abstract fun getDao(): WithdrawalRecordsDao

    companion object {
        /**
         * Null until the first call to getDatabase.
         */
        private var instance: WithdrawalRecordsDb? = null

        @Synchronized
        fun getDatabase(context: Context): WithdrawalRecordsDb {
            if (instance == null) {
                instance = Room.databaseBuilder<WithdrawalRecordsDb>(
                    context, WithdrawalRecordsDb::class.java, "gold_coin_withdrawal_record_.db"
                ).allowMainThreadQueries() // Room 默认数据库的操作不在主UI线程上进行
                    .setJournalMode(JournalMode.AUTOMATIC).build()
            }
            return instance as WithdrawalRecordsDb
        }
    }
}
