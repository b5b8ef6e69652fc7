/*
 * Keeps a per-day diamond total in PrefStore under a key ending in the date as yyyyMMdd, plus a
 * cached copy in diamonds. initDiamonds or curDiamonds load today's total; addDiamonds adds to the
 * cached value and writes it under today's key, so it builds on whatever was last loaded.
 * getConvertibleDiamonds reads yesterday's total, and capAward trims an award so the total stays
 * below Long.MAX_VALUE / 2.
 */
package diamond.data

import android.os.Build
import base64.Logger
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale

object DiamondCounter {
    private val dateFormat = SimpleDateFormat("yyyyMMdd")
    private val todaySPKey: String
        get() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    return ("diamonds_sum_storage_key_" + LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE)).also {
                        Logger.logDebug("钻石：getTodaySPKey key=$it")
                    }
                }
                // Below API 27 the date comes from Calendar and the shared dateFormat instead of
                // java.time.
                val calendar = Calendar.getInstance(Locale.getDefault())
                return "diamonds_sum_storage_key_" + dateFormat.format(calendar.time.time)
            } catch (e: Exception) {
                // 出错时使用不带日期的键
            }
            // Reached only when building the dated key throws; every day then shares this one key.
            return "diamonds_sum_storage_key"
        }
    private val yesterdaySPKey: String
        get() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    return ("diamonds_sum_storage_key_" + LocalDateTime.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)).also {
                        Logger.logDebug("钻石：getYesterdaySPKey key=$it")
                    }
                }
                val calendar = Calendar.getInstance(Locale.getDefault())
                // Calendar rolls month and year as needed, so on the 1st this gives the previous
                // month's last day.
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                return "diamonds_sum_storage_key_" + dateFormat.format(calendar.time.time)
            } catch (e: Exception) {
                // 出错时使用不带日期的键
            }
            return "diamonds_sum_storage_key"
        }

    fun clearStorage() {
        PrefStore.clear()
    }

    fun addDiamonds(diamond: Long) {
        diamonds += diamond
        Logger.logDebug("钻石：diamondsTogether key=$todaySPKey value=$diamonds")
        PrefStore.putLong(todaySPKey, diamonds)
    }

    fun getConvertibleDiamonds(): Long {
        val diamond = PrefStore.getLong(yesterdaySPKey, 0)
        Logger.logDebug("钻石：getConvertible key=$diamond")
        return diamond
    }

    val curDiamonds: Long
        get() {
            diamonds = PrefStore.getLong(todaySPKey, 0)
            Logger.logDebug("钻石：getCurDiamonds key=$todaySPKey value=$diamonds")
            return diamonds
        }

    var diamonds = 0L
        private set

    fun capAward(awardDiamond: Long): Long {
        var awardDiamond = awardDiamond
        // 累计值上限为 Long.MAX_VALUE / 2
        if (4611686018427387903L - diamonds <= awardDiamond) {
            if (4611686018427387903L - diamonds > 0) {
                awardDiamond = 4611686018427387903L - diamonds
            } else {
                awardDiamond = 0
            }
        }
        Logger.logDebug("应得奖励：$awardDiamond")
        return awardDiamond
    }

    fun initDiamonds() {
        diamonds = PrefStore.getLong(todaySPKey, 0)
        Logger.logDebug("钻石：initCurDiamonds key=$todaySPKey value=$diamonds")
    }
}
