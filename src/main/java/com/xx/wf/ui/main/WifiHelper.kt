/*
 * Static helpers that read the device's Wi‑Fi state: the MAC and IPv4 address from WifiManager,
 * the wlan0 hardware address from the network interfaces, and whether Wi‑Fi is connected or
 * switched on. The address getters catch exceptions raised in their try blocks and return an empty
 * string. MainViewModel uses the two state checks to choose its status.
 */
package com.xx.wf.ui.main

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

object WifiHelper {

    fun getMacAddress(context: Application): String {
        var mac: String? = ""
        try {
            mac = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress
        }
        catch (e: Exception) {
        }
        // A null MAC from the platform also becomes an empty string.
        return mac ?: ""
    }

    fun getIpAddress(context: Application): String {
        return try {
            var wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val ipInt = wifiInfo.ipAddress
            "" + (ipInt and 0xFF) + "." +
                    ((ipInt shr 8) and 0xFF) + "." +
                    ((ipInt shr 16) and 0xFF) + "." +
                    (ipInt shr 24 and 0xFF)
        }
        catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取mac地址
     */
    fun getWlanMacAddress(): String {
        val networkInterfaces = NetworkInterface.getNetworkInterfaces()
        try {
            val mac = StringBuilder()
            val all: List<NetworkInterface> = Collections.list(networkInterfaces)
            for (nif in all) {

                if (nif.name.equals("wlan0", ignoreCase = true)) {
                    // If wlan0 has no hardware address the whole method returns an empty string.
                    val macBytes = nif.hardwareAddress ?: return ""
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; a negative byte
                        // such as -1 prints as FF.
                        mac.append(String.format(Locale.ENGLISH, "%02X:", b))
                    }
                }
            }
            if (mac.length > 0) {
                // Drops the trailing colon, so six bytes yield "AA:BB:CC:DD:EE:FF"; with no wlan0
                // the builder stays empty and "" is returned.
                mac.deleteCharAt(mac.length - 1)
            }
            return mac.toString()
        }
        catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }


    fun isWifiConnected(context: Application): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A device with no Wi‑Fi network info counts as not connected.
        val wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return wifiInfo?.isConnected ?: false
    }

    fun isWifiEnabled(context: Application): Boolean {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }


}
