/*
 * Room database holding only the sign_history table, created lazily as one shared instance from
 * the application context. getInstance is synchronized, so concurrent first calls build only one
 * database. Queries are allowed on the main thread.
 */
package com.xx.wf.common.sign.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.xx.wf.application.MainApplication

@Database(entities = [SignEntity::class], version = 1, exportSchema = false)
abstract class SignDb : RoomDatabase() {
    abstract fun signDao(): SignDao?

    companion object {
        private var instance: SignDb? = null
        @Synchronized
        fun getInstance(): SignDb {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    MainApplication.app,
                    SignDb::class.java, "WIFI_SIGN.db"
                ) // 主线程执行查询sql语句
                    .allowMainThreadQueries()
                    .setJournalMode(RoomDatabase.JournalMode.AUTOMATIC)
                    .build()
            }
            return instance!!
        }
    }
}
