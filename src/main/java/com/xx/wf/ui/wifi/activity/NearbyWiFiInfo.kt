/*
 * Marks a list row as an ad slot or a Wi-Fi entry; SSID() and level() return an empty string and 0
 * without a scan result.
 */
package com.xx.wf.ui.wifi.activity

import android.net.wifi.ScanResult
import ads.AdDisplay

class NearbyWiFiInfo(
    val  itemType :ITEM_TYPE
) {
    var scanResult: ScanResult? = null
    var extra : AdDisplay? =null
    enum class ITEM_TYPE {
        NATIVE,
        WIFI
    }
    fun  SSID() : String {
        return  scanResult?.SSID?:""
    }

    fun level():Int{
        return  scanResult?.level?:0
    }



}
