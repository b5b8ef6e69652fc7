/*
 * Fakes the Wi-Fi, connectivity, location and GPS state that WifiUtil, WifiConnector and the
 * screens read in Robolectric tests. setUp puts one shared WifiInfo, the scan results, the Wi-Fi
 * switch and the saved networks on every manager that managers() returns. It then sets the Wi-Fi
 * NetworkInfo, the location permission and GPS. idle then runs main-looper work posted meanwhile.
 */
package com.xx.wf.ui.wifi

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.xx.wf.common.wifi.WifiConnector
import com.xx.wf.common.wifi.WifiUtil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress

/**
 * Robolectric's Wi-Fi, location and connectivity shadows set up for a test. WifiUtil and WifiConnector keep the
 * WifiManager of the application that first used them, so every change goes to those and to this test's application's one.
 */
object WifiTestEnv {
    /**
     * A getter, so each read gets the current test's application rather than one kept from an
     * earlier test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The connector's manager is read from its wifiManager field by reflection, and distinct makes
     * sure a manager listed twice is set only once.
     */
    private fun managers() = listOf(WifiUtil.wifiManager, ReflectionHelpers.getField<WifiManager>(WifiConnector.getInstance(), "wifiManager"),
        app.getSystemService(Context.WIFI_SERVICE) as WifiManager).distinct()

    /**
     * Every scan also gets a 40 MHz channel width on top of the values passed in.
     */
    fun scan(ssid: String, bssid: String, caps: String, level: Int, freq: Int): ScanResult =
        ShadowScanResult.newInstance(ssid, bssid, caps, level, freq).apply { channelWidth = ScanResult.CHANNEL_WIDTH_40MHZ }

    fun setScanResults(list: List<ScanResult>) = managers().forEach { shadowOf(it).setScanResults(list) }

    /**
     * Connected to [ssid] with IP 127.0.0.[ipLast] (null: Wi-Fi on, or off when not [enabled], not connected), [saved]
     * networks stored; [tune] sets the connection's other figures.
     */
    fun setUp(results: List<ScanResult>, ssid: String?, saved: List<String> = emptyList(), ipLast: Int = 5,
              location: Boolean = true, gps: Boolean = true, enabled: Boolean = true, tune: (WifiInfo) -> Unit = {}) {
        setScanResults(results)
        val info = ShadowWifiInfo.newInstance()
        if (ssid != null) {
            shadowOf(info).setSSID(ssid)
            // Only the last octet varies: the default ipLast of 5 gives 127.0.0.5.
            shadowOf(info).setInetAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, ipLast.toByte())))
        }
        // Runs after the SSID and address are set, so tune can override them, and before the info
        // reaches the managers.
        tune(info)
        managers().forEach { wm ->
            wm.isWifiEnabled = enabled
            shadowOf(wm).setConnectionInfo(info)
            // Clearing first stops networks saved by an earlier setUp from lingering. SSIDs are
            // stored in double quotes, so Home is saved as "Home".
            wm.configuredNetworks.forEach { wm.removeNetwork(it.networkId) }
            saved.forEach { wm.addNetwork(WifiConfiguration().apply { SSID = "\"$it\"" }) }
        }
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi is always reported available, and it counts as connected only when an ssid is
        // given.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            if (ssid != null) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, ssid != null))
        // With location false, nothing is granted or revoked here.
        if (location) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        setGps(gps)
    }

    fun setGps(on: Boolean) {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, on)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
