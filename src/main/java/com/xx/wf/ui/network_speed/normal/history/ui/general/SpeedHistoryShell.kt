/*
 * Wraps a stored speed result for the history list with UI state (checked flag, cached ad, item
 * type) and formats its speeds and time again on each read.
 */
package com.xx.wf.ui.network_speed.normal.history.ui.general

import com.xx.wf.http.model.SpeedResult
import com.xx.wf.ui.main.UnitHelper
import ads.AdDisplay
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class SpeedHistoryShell(val shell: SpeedResult):Serializable{
    var isChecked = false
    var cacheAd: AdDisplay ?=null
    var itemType: Int = 0
    fun getName() = shell.wifiName

    val uploadSpeed get() = UnitHelper.formatSpeed(shell.upload)

    val downloadSpeed get() = UnitHelper.formatSpeed(shell.download)

    /**
     * Splits on the underscore to give two strings: the date part first, then the clock part.
     */
    val time get() = with(SimpleDateFormat("yyyy/MM/dd_HH:mm:ss")){
        format(Date(shell.speedTime)).split("_")
    }

    val level get() = shell.level

    val netType get() = shell.netType
}
