/*
 * Declares the Room database holding FenteViaEntity and SpeedHistoryEntity, and exposes its two
 * DAOs through one shared instance.
 */
package com.xx.wf.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.fentevia.FenteViaDao
import app.fentevia.FenteViaEntity
import com.xx.wf.ui.network_speed.normal.history.db.SpeedHistoryEntity
import testhistory.TestHistoryDao

@Database(entities = [FenteViaEntity::class, SpeedHistoryEntity::class], version = 1, exportSchema = false)
abstract class WifiDatabase : RoomDatabase() {
    abstract fun testHistoryDao(): TestHistoryDao

    abstract fun fenteViaDao(): FenteViaDao

    companion object {
        private var instance: WifiDatabase? = null

        /**
         * 获取数据库实例
         */
        @Synchronized
        fun getDatabase(context: Context): WifiDatabase {
            if (null == instance) {
                // Built only on the first call, under the class lock. Later calls ignore their
                // context argument, and queries are allowed on the main thread.
                instance = Room.databaseBuilder(context, WifiDatabase::class.java, "WIFI_HISTORY.db")
                    .allowMainThreadQueries()
                    .setJournalMode(JournalMode.AUTOMATIC)
                    .build()
            }
            return instance!!
        }
    }
}
