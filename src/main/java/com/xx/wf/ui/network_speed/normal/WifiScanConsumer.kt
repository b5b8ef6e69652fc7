package com.xx.wf.ui.network_speed.normal

import android.net.wifi.ScanResult
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.functions.Consumer
import app.wifi.ui.WifiInfoDialog
import com.xx.wf.common.wifi.WifiUtil

class WifiScanConsumer(private val activity: FragmentActivity) : Consumer<Boolean> {

    override fun accept(success: Boolean) {
        showCurrentWifiDialog(success)
    }

    /**
     * Only results whose SSID equals the connected SSID are kept. When several access points share
     * it, the first in scan order is shown.
     */
    private fun showCurrentWifiDialog(scanResultsChanged: Boolean) {
        val scanResults = WifiUtil.wifiManager.scanResults
        val connectedConfig = ArrayList<ScanResult>()
        scanResults.forEach { scanResult ->
            if (WifiUtil.getConnectedSsid() == scanResult.SSID) {
                connectedConfig.add(scanResult)
            }
        }

        val scanResult = connectedConfig.firstOrNull() ?: return

        WifiInfoDialog(activity, scanResult).show()
    }
}
