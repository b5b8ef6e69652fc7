/*
 * Connects the device to a Wi-Fi network picked by SSID, and samples device-wide transfer speed.
 * connect needs exactly one scan result with that SSID. Below Android Q it enables a unique saved
 * configuration, or builds and adds one from the scanned capabilities, and reports at once. On Q
 * and above it requests the network through a specifier, and NetworkRequestCallback reports later.
 * The speed sampler keeps its last readings in companion fields, so each call measures the time
 * since the previous call.
 */
package com.xx.wf.common.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.TrafficStats
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.collection.ArrayMap
import com.xx.wf.application.MainApplication
import kotlin.LazyThreadSafetyMode

@SuppressLint("MissingPermission")
class WifiConnector {
    /**
     * Read when the instance is created, so MainApplication.app must already be set before the
     * first getInstance call.
     */
    private val context = MainApplication.app
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val tag = "wifi操作"

    companion object {
        /**
         * The synchronized lazy builds a single instance even when several threads call
         * getInstance first at the same moment.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WifiConnector() }
        fun getInstance(): WifiConnector {
            return lazyInstance.value
        }

        /**
         * These three readings are shared by every caller of sampleSpeed and are overwritten on
         * each call.
         */
        private var lastSampleTime: Long = 0// 之前的时间
        private var lastRxBytes: Long = 0// 之前的下载流量
        private var lastTxBytes: Long = 0// 之前的上传流量
        /**
         * Returns kilobytes per second under the keys rx and tx, taken from total traffic counters
         * against the readings stored by the previous call.
         */
        fun sampleSpeed(): Map<String, Float> {
            val currRxBytes = getRxKilobytes()
            val currTxByte = getTxKilobytes()
            val currSampleTime = System.currentTimeMillis()
            // The Long arithmetic truncates before toFloat: 500 KB over 2000 ms gives 500 * 1000 /
            // 2000 = 250, while 1 KB over 3000 ms gives 0.
            val downloadSpeedKB = (currRxBytes - lastRxBytes) * 1000 / (currSampleTime - lastSampleTime) // 获取下载KB
            val uploadSpeedKB = (currTxByte - lastTxBytes) * 1000 / (currSampleTime - lastSampleTime) // 获取上传KB
            lastSampleTime = currSampleTime
            lastRxBytes = currRxBytes
            lastTxBytes = currTxByte
            val info: MutableMap<String, Float> = ArrayMap()
            info["rx"] = downloadSpeedKB.toFloat()
            info["tx"] = uploadSpeedKB.toFloat()
            return info
        }

        private fun getRxKilobytes(): Long {
            // TrafficStats returns -1 when counters are unsupported, and that case is reported
            // here as 0 kilobytes.
            return if (TrafficStats.getTotalRxBytes() == -1L) 0 else TrafficStats.getTotalRxBytes() / 1024
        }

        // 流量
        private fun getTxKilobytes(): Long {
            return if (TrafficStats.getTotalTxBytes() == -1L) 0 else TrafficStats.getTotalTxBytes() / 1024
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun connectWithSpecifier(ssid: String, password: String, type: WifiCapability, listener: ConnectListener) {
        val builder = WifiNetworkSpecifier.Builder().setSsid(ssid)
        // Only a PSK network takes a WPA2 passphrase; any other is requested as an open network.
        if (type == WifiCapability.WIFI_CIPHER_WPA) builder.setWpa2Passphrase(password)
        val specifier = builder.build()
        // Removing the internet capability lets a network without internet access still satisfy
        // the request.
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(specifier).build()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On this path the callback is the only route back to the listener, so the result arrives
        // asynchronously.
        connectivityManager.requestNetwork(request, NetworkRequestCallback(listener))
    }

    /**
     * 根据加密类型构建WiFi配置，并移除唯一一个同名的已保存配置
     */
    private fun buildConfiguration(ssid: String, password: String, type: WifiCapability): WifiConfiguration {
        val config = WifiConfiguration()
        // Clearing every bit set starts from no allowed algorithms, so only the bits set below
        // apply.
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        // WifiConfiguration expects a plain SSID wrapped in double quotes, so abc becomes "abc".
        config.SSID = "\"" + ssid + "\""
        var tempConfig: WifiConfiguration? = null
        var hasExistingSsid = false
        val existingConfigs = wifiManager.configuredNetworks
        // 仅在唯一匹配时使用
        for (existingConfig in existingConfigs) {
            // Saved SSIDs are compared in quoted form. A second match resets tempConfig to null,
            // so two saved entries named abc are both left in place.
            if (existingConfig.SSID == "\"" + ssid + "\"") {
                if (hasExistingSsid) {
                    tempConfig = null
                    break
                }
                tempConfig = existingConfig
                hasExistingSsid = true
            }
        }
        // Only a single matching saved entry is removed and saved away. The new configuration is
        // returned without being added here.
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId)
            wifiManager.saveConfiguration()
        }
        when (type) {
            WifiCapability.WIFI_CIPHER_NO_PASS -> config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            WifiCapability.WIFI_CIPHER_WEP -> {
                config.hiddenSSID = true
                // The key is quoted and put in slot 0, matching wepTxKeyIndex below.
                config.wepKeys[0] = "\"" + password + "\""
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                config.wepTxKeyIndex = 0
            }
            WifiCapability.WIFI_CIPHER_WPA -> {
                // The passphrase is quoted, and both TKIP and CCMP are allowed for group and
                // pairwise ciphers.
                config.preSharedKey = "\"" + password + "\""
                config.hiddenSSID = true
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                config.status = WifiConfiguration.Status.ENABLED
            }
        }
        return config
    }

    private fun parseCapability(capabilities: String): WifiCapability {
        // Order decides mixed strings because WEP is checked before PSK. "[WPA2-PSK-CCMP][ESS]"
        // maps to WPA, and "[ESS]" maps to no password.
        return if (capabilities.contains("WEP")) {
            WifiCapability.WIFI_CIPHER_WEP
        } else if (capabilities.contains("PSK")) {
            WifiCapability.WIFI_CIPHER_WPA
        } else if (capabilities.contains("WPS")) {
            WifiCapability.WIFI_CIPHER_NO_PASS
        } else {
            WifiCapability.WIFI_CIPHER_NO_PASS
        }
    }

    @SuppressLint("MissingPermission")
    fun connect(ssid: String, password: String, listener: ConnectListener) {
        wifiManager.scanResults.size
        // Only the scan results WifiManager already holds are searched; no new scan is started.
        val scanResults = wifiManager.scanResults
        var hasExistingSsid = false
        var originResult: ScanResult? = null
        // 仅在唯一匹配时使用
        for (result in scanResults) {
            // A second result with the same SSID clears originResult and stops the loop, so an
            // SSID seen on two access points ends in a failed result.
            if (result.SSID == ssid) {
                if (hasExistingSsid) {
                    originResult = null
                    break
                }
                originResult = result
                hasExistingSsid = true
            }
        }

        val scanResult = originResult
        // Reported synchronously when the SSID is missing from the scan or is not unique.
        if (scanResult == null) {
            listener.onResult(false)
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                var tempConfig: WifiConfiguration? = null
                var hasExistingSsid = false
                val existingConfigs = wifiManager.configuredNetworks
                // 仅在唯一匹配时使用
                for (existingConfig in existingConfigs) {
                    // Saved SSIDs are stored quoted, so the quotes are stripped before comparing
                    // with the plain ssid.
                    if (existingConfig.SSID.replace("\"", "") == ssid) {
                        if (hasExistingSsid) {
                            tempConfig = null
                            break
                        }
                        tempConfig = existingConfig
                        hasExistingSsid = true
                    }
                }
                // On this branch the listener receives enableNetwork's return value directly.
                val isConnect: Boolean = if (tempConfig != null) {
                    wifiManager.enableNetwork(tempConfig.networkId, true)
                } else {
                    val ssid = scanResult.SSID
                    val capabilities = scanResult.capabilities
                    // The security type comes from the scan's capabilities string, not from the
                    // password given.
                    val newConfig = buildConfiguration(ssid, password, parseCapability(capabilities))
                    val networkId = wifiManager.addNetwork(newConfig)
                    wifiManager.enableNetwork(networkId, true)
                }
                listener.onResult(isConnect)
            } else {
                // From Android Q on, the network is requested through a specifier whose security
                // follows the scanned capabilities. The listener is called later from the network
                // callback.
                connectWithSpecifier(ssid, password, parseCapability(scanResult.capabilities), listener)
            }
        }
    }

    interface ConnectListener {
        fun onResult(success: Boolean)
    }

    /**
     * Maps onAvailable to true and onUnavailable to false. It is passed only to requestNetwork in
     * connectWithSpecifier.
     */
    class NetworkRequestCallback(private val listener: ConnectListener) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            listener.onResult(true)
        }

        override fun onUnavailable() {
            listener.onResult(false)
        }
    }
}
