/*
 * Wraps the system Wi-Fi and connectivity services in one singleton for scanning, connecting,
 * labeling and watching Wi-Fi state. Scan results flow through filterScanResults and
 * LevelComparator to become one strongest entry per SSID, and frequency helpers turn a frequency
 * into band and channel text. Connection queries read WifiManager.connectionInfo and fall back to
 * the saved configurations. The mConnectRequested flag is shared state: it can be set through
 * setConnectRequested, WifiStateReceiver reads it to decide whether to show a failure toast, and
 * the receiver clears it after each network-state broadcast.
 */
package com.xx.wf.common.wifi

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.widget.Toast
import channel.ChannelMapper
import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import base64.Logger.logDebugTagged
import base64.Logger.logErrorTagged
import java.util.Locale

object WifiUtil {
    /**
     * Resolved once, from the application context, when the object is first touched, so
     * MainApplication.app must already be set by then.
     */
    val wifiManager: WifiManager =
        MainApplication.app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @SuppressLint("MissingPermission")
    fun hasSavedNetwork(ssid: String?): Boolean {
        val wifiConfigList = wifiManager.configuredNetworks
        for (wifiConfiguration in wifiConfigList) {
            if (wifiConfiguration.SSID != null) {
                // Configured SSIDs come wrapped in double quotes, so all quotes are removed before
                // comparing with the bare caller value; a null ssid never matches.
                val savedSsid = wifiConfiguration.SSID.replace("\"", "")
                if (savedSsid == ssid) return true
            }
        }
        return false
    }

    fun getChannelLabel(frequency: Int): String {
        // Channel numbering depends on the band; a frequency outside all three ranges falls
        // through to the 2.4GHz mapping, e.g. 2484 is 2.4GHz but 2485 takes the else branch with
        // the same mapper.
        return if (is24GHzBand(frequency)) {
            "Ch#" + ChannelMapper.channel24(frequency) + " (" + frequency + "MHz)"
        } else if (is5GHzBand(frequency)) {
            "Ch#" + ChannelMapper.channel5(frequency) + " (" + frequency + "MHz)"
        } else if (is6GHzBand(frequency)) {
            "Ch#" + ChannelMapper.channel6(frequency) + " (" + frequency + "MHz)"
        } else {
            "Ch#" + ChannelMapper.channel24(frequency) + " (" + frequency + "MHz)"
        }
    }

    fun getBandName(frequency: Int): String {
        // Mirrors getChannelLabel's branch order, so any unrecognised frequency is reported as
        // 2.4GHz.
        return if (is24GHzBand(frequency)) {
            "2.4GHz"
        } else if (is5GHzBand(frequency)) {
            "5GHz"
        } else if (is6GHzBand(frequency)) {
            "6GHz"
        } else {
            "2.4GHz"
        }
    }

    fun getBandwidthName(width: Int): String {
        // Any width constant not listed, including newer ones, is shown as 20MHz.
        return when (width) {
            ScanResult.CHANNEL_WIDTH_20MHZ -> "20MHz"
            ScanResult.CHANNEL_WIDTH_40MHZ -> "40MHz"
            ScanResult.CHANNEL_WIDTH_80MHZ -> "80MHz"
            ScanResult.CHANNEL_WIDTH_160MHZ -> "160MHz"
            ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ -> "80MHz+80MHz"
            else -> "20MHz"
        }
    }

    @SuppressLint("MissingPermission")
    fun connectWifi(ssid: String, password: String, listener: WifiConnector.ConnectListener) {
        // Each early exit reports through the listener exactly once, so callers always get a
        // result without waiting on WifiConnector.
        if (!wifiManager.isWifiEnabled) {
            logDebugTagged("WifiUtil", "connectWifi !mWifiManager.isWifiEnabled")
            listener.onResult(false)
            return
        }

        //获取到ssid对应的scanResult
        val scanResult = wifiManager.scanResults.firstOrNull {
            TextUtils.equals(it.SSID, ssid)
        }
        if (scanResult == null) {
            logDebugTagged("WifiUtil", "connectWifi scanResult == null")
            listener.onResult(false)
            return
        }
        // A network that is already saved is reported as success at once, without a connect
        // attempt or any use of the password.
        if (hasSavedNetwork(ssid)) {
            listener.onResult(true)
            return
        }
        // Only an enabled radio, an SSID present in the last scan and no saved configuration lead
        // here.
        WifiConnector.getInstance().connect(ssid, password, listener)
    }

    class LevelComparator : Comparator<ScanResult> {

        /**
         * Arguments are swapped so the stronger (less negative) signal sorts first, e.g. -40 comes
         * before -70.
         */
        override fun compare(lhs: ScanResult, rhs: ScanResult): Int {
            return compareValues(rhs.level, lhs.level)
        }
    }

    /**
     * Builds one result per SSID, with the connected network first and the others following in
     * descending signal order. Example: entries A(-70), B(-60), A(-40) while connected to neither
     * give A(-40) then B(-60). The caller's list is sorted in place.
     */
    fun filterScanResults(list: MutableList<ScanResult>): MutableCollection<ScanResult> {
        val ssidMap = LinkedHashMap<String, ScanResult>(list.size)

        // Holds the empty string when Wi-Fi is off or not connected, so it can never equal a scan
        // SSID because empty SSIDs are skipped.
        val currentSSID = getConnectedSsid()
        // Always get the current ssid.
        for (scanResult in list) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue
            }
            // Takes the first matching entry in the caller's original order, before sorting, and
            // stops, so the connected network claims the first slot in the LinkedHashMap.
            if (currentSSID == scanResult.SSID) {
                if (ssidMap.containsKey(scanResult.SSID)) {
                    continue
                }
                ssidMap[scanResult.SSID] = scanResult
                break
            }
        }

        // Do some sort.
        if (list.size > 1) {
            list.sortWith(LevelComparator())
        }

        for (scanResult in list) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue
            }

            // The connected SSID is excluded here, so its slot from the first pass is never
            // replaced by a stronger scan entry.
            if (currentSSID != scanResult.SSID) {
                if (ssidMap.containsKey(scanResult.SSID)) {
                    val tmpResult = ssidMap[scanResult.SSID]!!
                    // Since the list is already sorted strongest first, later duplicates are
                    // weaker and are skipped; an equal level replaces the value but keeps the
                    // original insertion position.
                    if (tmpResult.level > scanResult.level) {
                        continue
                    }
                }
                ssidMap[scanResult.SSID] = scanResult
            }
        }

        return ssidMap.values
    }

    fun getSecurityType(data: ScanResult): String {
        val capabilities = data.capabilities
        val pairs: ArrayList<String> = ArrayList<String>()
        // Capability strings look like "[WPA2-PSK-CCMP][ESS]"; the trailing dash keeps "WPA2-"
        // from also matching the "WPA-" test, so "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" yields
        // "WPA2/WPA".
        val cap: String = capabilities.uppercase(Locale.getDefault())

        if (cap.contains("WPA2-")) {
            pairs.add("WPA2")
        }

        if (cap.contains("WPA-")) {
            pairs.add("WPA")
        }

        if (cap.contains("WEP")) {
            pairs.add("WEP")
        }

        val builder = StringBuilder()
        for (str in pairs) {
            builder.append(str).append("/")
        }
        // No recognised tag means an empty string rather than a lone slash.
        if (builder.isEmpty()) {
            return ""
        }
        // Drops the trailing "/" added after the last entry.
        return builder.substring(0, builder.length - 1)
    }

    /**
     * Set through setConnectRequested; WifiStateReceiver reads it on a network-state broadcast to
     * decide whether to toast a failure, then clears it.
     */
    private var mConnectRequested = false

    @JvmStatic
    fun isConnectRequested(): Boolean {
        return mConnectRequested
    }

    @JvmStatic
    fun setConnectRequested(connectRequested: Boolean) {
        mConnectRequested = connectRequested
    }


    @SuppressLint("MissingPermission")
    fun getSavedSsids(): HashSet<String> {
        //已保存的ssid
        val networks =
            wifiManager.configuredNetworks
        val savedSsids = HashSet<String>()
        // Any exception ends the loop and the set gathered so far is returned.
        try {
            for (network in networks) {
                logErrorTagged("WifiUtil", "---------------")
                logErrorTagged("WifiUtil", network.toString())
                savedSsids.add(network.SSID.replace("\"", ""))
            }
        } catch (e: Exception) {
        }
        return savedSsids
    }


    @SuppressLint("MissingPermission")
    fun getConnectedSsid(): String {
        // Returns "" whenever there is no Wi-Fi connection, which filterScanResults relies on.
        if (!wifiManager.isWifiEnabled) {
            return ""
        }
        if (!isWifiConnected()) {
            return ""
        }

        val currentInfo = wifiManager.connectionInfo
        var realSsid = currentInfo.ssid
        // The system reports the placeholder "<unknown ssid>" when the name is hidden from the
        // app; only then, or when stripping quotes leaves nothing, the saved configuration with
        // the same networkId is consulted.
        if ("<unknown ssid>" != realSsid) {
            realSsid = realSsid.replace("\"", "")
            if (!TextUtils.isEmpty(realSsid)) {
                return realSsid
            }
        }

        val currentNetworkId = currentInfo.networkId

        val configs = wifiManager.configuredNetworks
        // The last configuration with a matching networkId wins; with no match the value from
        // connectionInfo is returned as it stands, placeholder included.
        for (config in configs) {
            if (config.networkId == currentNetworkId) {
                realSsid = config.SSID
            }
        }
        return realSsid.replace("\"", "")
    }

    @JvmStatic
    fun getCurrentSsid(): String {
        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo != null) {
            var ssid = wifiInfo.ssid
            if (ssid == null) {
                return "";
            }
            ssid = ssid.replace("\"", "")
            // Caps display length at 18 characters: a 20-character name becomes its first 15
            // characters plus "...".
            if (ssid.length > 18) {
                ssid = ssid.substring(0, 15) + "..."
            }
            return ssid
        }
        return ""
    }

    @SuppressLint("MissingPermission")
    fun getSecurityLevel(): Int {
        if (!isWifiConnected()) {
            return 0
        }
        val wifiInfo = wifiManager.connectionInfo
        val wifiConfigurationList = wifiManager.configuredNetworks
        if (wifiInfo == null || wifiConfigurationList == null) {
            return 0
        }
        //判断加密类型
        var encryptType = 1
        for (wifiConfiguration in wifiConfigurationList) {
            if (wifiConfiguration.SSID == null) {
                continue
            }
            val ssid = wifiConfiguration.SSID.replace("\"", "")
            if (wifiInfo.ssid != null && wifiInfo.ssid.replace("\"", "") == ssid) {
                // Both the unquoted SSID and the networkId must match, so a saved network with the
                // same name but a different id is ignored.
                if (wifiInfo.networkId == wifiConfiguration.networkId) {
                    //加密类型未知
                    encryptType = 1
                    // Key management is checked before WEP keys, so a config allowing WPA_PSK
                    // reports 3 even if a WEP key is stored.
                    if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                        encryptType = 3
                    } else if (wifiConfiguration.allowedKeyManagement.get(
                            WifiConfiguration.KeyMgmt.WPA_EAP
                        )
                        || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)
                    ) {
                        encryptType = 4
                    } else if (wifiConfiguration.wepKeys[0] != null) {
                        encryptType = 2
                    }
                    return encryptType
                }
            }
        }
        return encryptType
    }

    fun getConnectionInfo(): WifiInfo? {
        return wifiManager.connectionInfo
    }

    fun createStateIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
    }

    /**
     * 信号强度  4(很好) 3（好） 2（弱） 1（无信号） 0（未连接）
     */
    fun getSignalLevel(): Int {
        var level = 0
        if (!isWifiConnected()) {
            return level
        }
        val info: WifiInfo = getConnectionInfo() ?: return level
        val rssi = info.rssi
        when {
            // Thresholds are inclusive at the upper bound: -50 gives 4, -51 and -80 give 3, -81
            // and -100 give 2; anything below -100 or above 0 gives 1.
            rssi <= 0 && rssi >= -50 -> {
                logDebugTagged("WifiUtil", "信号强度 WIFI_STRENGTH_EXCELLENT")
                level = 4
            }
            rssi < -50 && rssi >= -80 -> {
                logDebugTagged("WifiUtil", "信号强度 WIFI_STRENGTH_GOOD")
                level = 3
            }
            rssi < -80 && rssi >= -100 -> {
                logDebugTagged("WifiUtil", "信号强度 WIFI_STRENGTH_BAD")
                level = 2
            }
            else -> {
                logDebugTagged("WifiUtil", "信号强度 WIFI_STRENGTH_NONE")
                level = 1
            }
        }
        return level
    }

    fun is24GHzBand(freqMhz: Int): Boolean {
        // Half-open ranges in MHz: 2412–2484, 5160–5865 and 5945–7105; they do not overlap.
        return (2412 <= freqMhz
                && freqMhz < 2485)
    }

    fun is5GHzBand(freqMhz: Int): Boolean {
        return (5160 <= freqMhz
                && freqMhz < 5866)
    }
    fun is6GHzBand(freqMhz: Int): Boolean {
        return (5945 <= freqMhz
                && freqMhz < 7106)
    }

    /**
     * 网络是否可用
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        // True if any active network is available, or if the Wi-Fi network info reports connected
        // even when it is not the active one.
        return hasActiveNetwork(context) || isWifiConnected()
    }

    /**
     * 网络是否可用
     */
    fun hasActiveNetwork(context: Context?): Boolean {
        return if (null != context) {
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager
                .activeNetworkInfo
            // A null context or no active network yields false.
            null != activeNetworkInfo && activeNetworkInfo.isAvailable()
        } else {
            false
        }
    }

    fun isSecured(): Boolean {
        return getSecurityLevel() > 1
    }

    /**
     * 是否连接至wifi
     */
    fun isWifiConnected(): Boolean {
        // Uses the application context rather than a caller's, so it works without a Context
        // argument.
        val cm = MainApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return info?.isConnected ?: false
    }

    /**
     * 检测代理是否开启
     */
    fun isProxyEnabled(context: Context?): Boolean {
        val proxyIp = System.getProperty("http.proxyHost")
        // A missing port property becomes -1, so the proxy counts as enabled only when both host
        // and port system properties are set.
        val proxyPort = Integer.parseInt(System.getProperty("http.proxyPort")
            ?: "-1")

        return !TextUtils.isEmpty(proxyIp) && proxyPort != -1
    }

    /**
     * Dispatches the three actions from createStateIntentFilter to empty hooks meant to be
     * overridden; onWifiConnectionChanged is invoked from both the network-state and connectivity
     * branches.
     */
    open class WifiStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            logErrorTagged("WifiUtil", "onReceive action = " + intent.action)
            when {
                WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action -> {
                    // Only the enabled and disabled states reach hooks; the transitional states
                    // are only logged.
                    val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                    when (wifiState) {
                        WifiManager.WIFI_STATE_ENABLED -> {
                            logErrorTagged(
                                "WifiUtil",
                                "onReceive: Wifi已打开"
                            )
                            onWifiEnabled()
                        }
                        WifiManager.WIFI_STATE_DISABLED -> {
                            logErrorTagged(
                                "WifiUtil",
                                "onReceive: Wifi已关闭"
                            )
                            onWifiDisabled()
                        }
                        WifiManager.WIFI_STATE_ENABLING -> {
                            logErrorTagged(
                                "WifiUtil",
                                "onReceive: Wifi正在打开..."
                            )
                        }
                        WifiManager.WIFI_STATE_DISABLING -> {
                            logErrorTagged(
                                "WifiUtil",
                                "onReceive: Wifi正在关闭..."
                            )
                        }
                    }
                }
                //网络状态发生变化
                WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action -> {
                    // Assumes this action always carries the network info extra.
                    val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)!!
                    logDebugTagged("WifiUtil",
                        "NETWORK_STATE_CHANGED_ACTION state = " + info.state)
                    onNetworkStateChanged(info.state)
                    if (info.state == NetworkInfo.State.DISCONNECTED) {
                        logDebugTagged("WifiUtil", "wifi断开")
                        // A disconnect while a connect is flagged as requested is treated as a
                        // failed connection attempt and reported to the user.
                        if (isConnectRequested()) {
                            Toast.makeText(MainApplication.app,
                                MainApplication.app.getString(R.string.connected_fail),
                                Toast.LENGTH_LONG).show()
                        }
                        onWifiConnectionChanged()
                    } else if (info.state == NetworkInfo.State.CONNECTED) {
                        val wifiManager =
                            context!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        logDebugTagged("WifiUtil",
                            "连接到网络 " + wifiManager.connectionInfo.ssid)
                        onWifiConnectionChanged()
                    }
                    // Cleared for every network-state broadcast, whatever the state, so the
                    // failure toast appears at most once per request.
                    setConnectRequested(false)
                }
                ConnectivityManager.CONNECTIVITY_ACTION == intent.action -> {
                    // A broadcast without network info is dropped before any hook runs.
                    val info = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
                        ?: return
                    // Checked independently of the broadcast's own network type, so
                    // onNetworkAvailable can fire for non-Wi-Fi changes.
                    if (isNetworkAvailable(context)) {
                        onNetworkAvailable()
                    }
                    if (info.type == ConnectivityManager.TYPE_WIFI) {
                        logDebugTagged("WifiUtil",
                            "info.type == ConnectivityManager.TYPE_WIFI")
                        onWifiConnectionChanged()
                    }
                }
            }
        }

        open fun onWifiConnectionChanged() {

        }

        open fun onNetworkAvailable() {

        }

        open fun onWifiEnabled() {

        }

        open fun onWifiDisabled() {

        }

        open fun onNetworkStateChanged(state: NetworkInfo.State) {

        }
    }
}
