package com.xx.wf.ui.network_speed.normal.history.db

import android.content.Context
import com.xx.wf.db.WifiDatabase
import com.xx.wf.http.model.SpeedResult

/**
 * Every method fetches WifiDatabase.getDatabase(context) and calls the DAO directly, so the work
 * runs on the caller's thread.
 */
object SpeedHistoryRepository {
    fun saveHistory(context: Context,result: SpeedResult){
        WifiDatabase.getDatabase(context)
            .testHistoryDao()
            .insert(SpeedHistoryEntity.fromSpeedResult(result))
    }
    fun deleteHistory(context: Context,id: Int): Int {
        return WifiDatabase.getDatabase(context)
            .testHistoryDao()
            .deleteById(id)
    }
    fun queryHistoryByType(context: Context,type: Int): List<SpeedHistoryEntity>{
        return WifiDatabase.getDatabase(context)
            .testHistoryDao()
            .queryByType(type)
    }
}
