/*
 * Builds the Wi‑Fi status for the main screen and tries to switch Wi‑Fi on. getWifiConnectInfo
 * reads the SSID only when fine location is granted, then asks WifiHelper whether Wi‑Fi is
 * connected or just enabled. It posts one of three WifiConnectInfo states to wifiConnectViewState
 * for observers. setWifiEnable sets the radio directly on older releases and sends the user to the
 * system Wi‑Fi settings on Android 10 and later.
 */
package com.xx.wf.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import permissions.dispatcher.PermissionUtils
import com.wifispeed.check.R
import com.xx.wf.http.model.WifiConnectInfo

class MainViewModel(private val context: Application) : AndroidViewModel(context) {

    /**
     * WiFi连接状态信息
     */
    val wifiConnectViewState = MutableLiveData<WifiConnectInfo>()

    private fun isHasNearbyPermission(): Boolean {
        return PermissionUtils.hasSelfPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun getWifiConnectInfo() {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val hasNearbyPermission = isHasNearbyPermission()
        val wifiSSID = if (hasNearbyPermission) {
            // The platform reports the SSID wrapped in quotes, so "\"Home\"" becomes Home; without
            // the permission the SSID stays empty.
            wifiManager.connectionInfo.ssid.replace("\"", "")
        }
        else {
            ""
        }
        // Connected is tested before enabled because a connected radio is also enabled, so this
        // order picks the most specific state. LiveData.setValue must be called on the main
        // thread.
        if (WifiHelper.isWifiConnected(context)) { //WiFi已连接
            wifiConnectViewState.value = WifiConnectInfo(context.getString(R.string.main_open_state_connect_yes),
                wifiSSID,
                AppCompatResources.getDrawable(context, R.drawable.main_current_connection),
                hasNearbyPermission,
                WifiConnectInfo.State.YES)
        }
        else if (WifiHelper.isWifiEnabled(context)) { //WiFi没有连接
            // Enabled but not connected: the slot that holds the SSID in the connected case
            // carries the hint message here, with no icon.
            wifiConnectViewState.value = WifiConnectInfo(context.getString(R.string.main_open_state_connect_no),
                context.getString(R.string.main_open_state_connect_msg),
                null,
                hasNearbyPermission,
                WifiConnectInfo.State.NO)
        }
        else { //WiFi没有打开
            // Radio switched off: same hint message and no icon as the not-connected case, but
            // with the error title and State.ERROR.
            wifiConnectViewState.value = WifiConnectInfo(context.getString(R.string.main_open_state_connect_error),
                context.getString(R.string.main_open_state_connect_msg),
                null,
                hasNearbyPermission,
                WifiConnectInfo.State.ERROR)
        }
    }

    /**
     * 检测WiFi是否打开
     */
    fun isWifiEnabled(): Boolean {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }


    /**
     * 打开WIFI
     */
    @SuppressLint("MissingPermission")
    fun setWifiEnable() {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) {
            // From Android 10 apps can no longer turn Wi‑Fi on themselves, so the user gets a hint
            // and the settings screen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Toast.makeText(context, context.getString(R.string.open_wifi_hint), Toast.LENGTH_SHORT).show()
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                // Needed because the context is the Application, not an Activity, and starting an
                // activity from it requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            else {
                // Kotlin property syntax for WifiManager.setWifiEnabled(true).
                wifiManager.isWifiEnabled = true
            }
        }
    }


}
