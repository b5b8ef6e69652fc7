package converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.xx.wf.ui.network_speed.normal.history.db.SpeedHistory

/**
 * Stores the nested SpeedHistory of a speed_history row as JSON text.
 */
class SpeedConverters {
    @TypeConverter
    fun fromHistory(history: SpeedHistory): String = Gson().toJson(history)

    @TypeConverter
    fun toHistory(json: String): SpeedHistory = Gson().fromJson(json, SpeedHistory::class.java)
}
