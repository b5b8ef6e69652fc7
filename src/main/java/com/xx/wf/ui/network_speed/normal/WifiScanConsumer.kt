/*
 * Handles a location permission result by gathering the scan results whose SSID equals the
 * connected network's SSID and showing a WifiInfoDialog for the first one.
 */
package com.xx.wf.ui.network_speed.normal

import android.net.wifi.ScanResult
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.functions.Consumer
import app.wifi.ui.WifiInfoDialog
import com.xx.wf.common.wifi.WifiUtil

class WifiScanConsumer(private val activity: FragmentActivity) : Consumer<Boolean> {

    override fun accept(granted: Boolean) {
        showCurrentWifiDialog(granted)
    }

    private fun showCurrentWifiDialog(granted: Boolean) {
        val scanResults = WifiUtil.wifiManager.scanResults
        val connectedResults = ArrayList<ScanResult>()
        scanResults.forEach { scanResult ->
            if (WifiUtil.getConnectedSsid() == scanResult.SSID) {
                connectedResults.add(scanResult)
            }
        }

        // With no scan results, or none matching the connected SSID, the method returns without
        // showing any dialog.
        val scanResult = connectedResults.firstOrNull() ?: return

        WifiInfoDialog(activity, scanResult).show()
    }
}
