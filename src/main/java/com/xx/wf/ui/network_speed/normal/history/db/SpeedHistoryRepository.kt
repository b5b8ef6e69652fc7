package com.xx.wf.ui.network_speed.normal.history.db

import android.content.Context
import com.xx.wf.db.WifiDatabase
import com.xx.wf.http.model.SpeedResult

/**
 * Every method fetches WifiDatabase.getInstance(context) and calls the DAO directly, so the work
 * runs on the caller's thread.
 */
object SpeedHistoryRepository {
    fun saveHistory(context: Context,entity: SpeedResult){
        WifiDatabase.getInstance(context)
            .testHistoryDao()
            .insert(SpeedHistoryEntity.fromSpeedResult(entity))
    }
    fun deleteHistory(context: Context,id: Int): Int {
        return WifiDatabase.getInstance(context)
            .testHistoryDao()
            .deleteById(id)
    }
    fun queryHistoryByType(context: Context,type: Int): List<SpeedHistoryEntity>{
        return WifiDatabase.getInstance(context)
            .testHistoryDao()
            .queryByType(type)
    }
}
