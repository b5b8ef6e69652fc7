/*
 * Classifies the device's current connection as a short label string by querying
 * ConnectivityManager's per-transport NetworkInfo. The checks run in a fixed order: Wi-Fi first,
 * then mobile, then Ethernet. The first transport found connected or connecting returns at once.
 * If none match, or there is no usable active network, the result is UNKNOWN.
 */
package com.xx.wf.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

@SuppressLint("MissingPermission")
object NetworkUtils {
    val UNKNOWN_TYPE = "UNKNOWN"
    fun getUnknownType() = UNKNOWN_TYPE
    private val WIFI_CONNECTED = "WIFI"
    private val WIFI_DISCONNECTED = "WIFI"
    private val NET_2G = "2G"
    private val NET_3G = "3G"
    private val NET_4G = "4G"
    private val MOBILE = "MOBILE"
    private val ETHERNET = "ETHERNET"

    fun getNetworkType(context: Context): String {
        var netType: String
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // With no active network, or one reported as unavailable, the result is UNKNOWN and no
        // transport is examined.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
            netType = UNKNOWN_TYPE
        } else {
            // wifi
            val wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            // Wi-Fi takes priority over every other transport, and CONNECTING counts the same as
            // CONNECTED, so a Wi-Fi link that is still being set up is reported as WIFI.
            wifiNetworkInfo?.state?.let { state ->
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    netType = WIFI_CONNECTED
                    return netType
                }
                if (state == NetworkInfo.State.DISCONNECTED) {
                    netType = WIFI_DISCONNECTED
                }
            }
            // mobile
            val mobileNetworkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            // A mobile network in any state other than connected or connecting falls through to
            // the Ethernet check.
            mobileNetworkInfo?.let { it ->
                val state = it.state
                // The subtype name is read only for the fallback comparison in the else branch
                // below.
                val networkOperator = it.subtypeName
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED ||
                        state == NetworkInfo.State.CONNECTING
                    ) {
                        // The generation comes from the active network's subtype code, not from
                        // the mobile NetworkInfo's own subtype; for example, NETWORK_TYPE_HSDPA
                        // maps to 3G and NETWORK_TYPE_LTE maps to 4G.
                        netType = when (activeNetworkInfo.subtype) {
                            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> NET_2G
                            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> NET_3G
                            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_A -> NET_3G
                            TelephonyManager.NETWORK_TYPE_LTE -> NET_4G
                            else -> {
                                // WCDMA, TD-SCDMA, CDMA2000
                                if (networkOperator.equals("TD-SCDMA", true) ||
                                    networkOperator.equals("WCDMA", true) ||
                                    networkOperator.equals("CDMA2000", true)
                                ) {
                                    // Subtype codes not listed above are matched by name, ignoring
                                    // case, against three 3G family names; any other name gives
                                    // the generic MOBILE.
                                    NET_3G
                                } else {
                                    MOBILE
                                }
                            }
                        }
                        return netType
                    }
                }
            }
            // ethernet
            val ethNetworkInfo =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
            // Ethernet is reported only when neither Wi-Fi nor mobile is connected or connecting.
            ethNetworkInfo?.state?.let { state ->
                if (state == NetworkInfo.State.CONNECTED ||
                    state == NetworkInfo.State.CONNECTING
                ) {
                    netType = ETHERNET
                    return netType
                }
            }
            // unknown
            netType = UNKNOWN_TYPE
        }
        return netType
    }
}
