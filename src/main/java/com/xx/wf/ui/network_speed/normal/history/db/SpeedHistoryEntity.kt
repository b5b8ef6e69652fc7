package com.xx.wf.ui.network_speed.normal.history.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.xx.wf.http.model.SpeedResult

import java.io.Serializable

import converter.SpeedConverters

import com.google.gson.annotations.SerializedName

@Entity(tableName = "speed_history")
@TypeConverters(
    SpeedConverters::class
)
data class SpeedHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0, //ID,自增长
    var speedType: Int = 0,//测速类型
    @SerializedName("history")
    var history: SpeedHistory = SpeedHistory()//历史记录
) : Serializable {
    companion object {
        /**
         * Builds a new SpeedResult from the entity's id, its speedType and every SpeedHistory
         * field.
         */
        fun toSpeedResult(target: SpeedHistoryEntity): SpeedResult {
            val speedResult = SpeedResult()
            speedResult.let {
                it.speedType = target.speedType
                it.id = target.id
                it.ip = target.history.ip
                it.netType = target.history.netType
                it.download = target.history.download
                it.delay = target.history.delay
                it.jitter = target.history.jitter
                it.localIp = target.history.localIp
                it.latitude = target.history.latitude
                it.longitude = target.history.longitude
                it.mac = target.history.mac
                it.node = target.history.node
                it.packageLoss = target.history.packageLoss
                it.speedTime = target.history.speedTime
                it.speedTitle = target.history.speedTitle
                it.subnetMask = target.history.subnetMask
                it.upload = target.history.upload
                // This is the only renamed field: videoLevel here becomes level on SpeedResult,
                // and fromSpeedResult maps it back.
                it.level = target.history.videoLevel
                it.wifiName = target.history.wifiName
            }
            return speedResult
        }

        fun fromSpeedResult(speedResult: SpeedResult): SpeedHistoryEntity {
            // Only speedType is passed, so id keeps its default of 0 and Room's autoGenerate
            // assigns a new id on insert. For example, an entity with id 7 sent through
            // toSpeedResult and back comes out with id 0, and inserting it adds a new row rather
            // than replacing row 7.
            val data = SpeedHistoryEntity(
                speedType = speedResult.speedType
            )
            // All 17 fields of the default SpeedHistory are overwritten, so none of its defaults
            // survive. That includes speedTime, which comes from speedResult and not from the
            // current clock.
            data.history.let {
                it.ip = speedResult.ip
                it.netType = speedResult.netType
                it.download = speedResult.download
                it.delay = speedResult.delay
                it.jitter = speedResult.jitter
                it.localIp = speedResult.localIp
                it.latitude = speedResult.latitude
                it.longitude = speedResult.longitude
                it.mac = speedResult.mac
                it.node = speedResult.node
                it.packageLoss = speedResult.packageLoss
                it.speedTime = speedResult.speedTime
                it.speedTitle = speedResult.speedTitle
                it.subnetMask = speedResult.subnetMask
                it.upload = speedResult.upload
                it.videoLevel = speedResult.level
                it.wifiName = speedResult.wifiName
            }
            return data
        }
    }
}
