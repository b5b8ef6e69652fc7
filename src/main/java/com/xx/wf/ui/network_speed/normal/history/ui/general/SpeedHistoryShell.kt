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

    fun getUploadSpeed() = UnitHelper.formatSpeed(shell.upload)

    fun getDownloadSpeed() = UnitHelper.formatSpeed(shell.download)

    /**
     * Returns two strings, the date and then the time. The underscore exists only as the split
     * point. Uses the default locale and time zone.
     */
    fun getTime() = with(SimpleDateFormat("yyyy/MM/dd_HH:mm:ss")){
        format(Date(shell.speedTime)).split("_")
    }

    fun getLevel() = shell.level

    fun getNetType() = shell.netType
}
