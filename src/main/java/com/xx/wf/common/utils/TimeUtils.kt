/*
 * Reports the current time according to the system's 12/24-hour setting.
 */
package com.xx.wf.common.utils

import android.text.format.DateFormat
import com.xx.wf.application.MainApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    fun is24HourFormat(): Boolean {
        return DateFormat.is24HourFormat(MainApplication.getAppContext()) // 使用应用程序上下文检查系统时间格式
    }
    val currentTime: String
        get() {
            // In 12-hour mode, hh gives 01–12 with no AM/PM marker, so 14:05:09 is shown as
            // 02:05:09; isAm supplies the half of the day.
            val timeFormat = if (is24HourFormat()) "HH:mm:ss" else "hh:mm:ss"
            val sdf = SimpleDateFormat(timeFormat, Locale.getDefault())
            return sdf.format(Date())
        }

    val isAm: Boolean
        get() {
            val calendar = Calendar.getInstance(Locale.getDefault()) // 获取当前日历
            return calendar[Calendar.AM_PM] == Calendar.AM // 判断是否为上午
        }
}
