/*
 * Base fragment that listens for Wi-Fi state and scan-result broadcasts while its view exists and
 * forwards them to abstract subclass hooks. The receiver is registered on the application context
 * when the view is created and unregistered when the view is destroyed, so each creation must be
 * paired with one destruction. After registration, setup runs as status, view model, view, then
 * data.
 */
package com.xx.wf

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import base64.Logger
import com.xx.wf.application.MainApplication
import com.xx.wf.common.wifi.WifiUtil

abstract class BaseWifiFragment : BaseFragment() {

    companion object {
        const val TAG = "BaseWifiFragment"
    }

    private val mWifiStateReceiver = WifiStateReceiver()

    private fun initReceiver() {
        val filter = WifiUtil.createStateIntentFilter()
        // Scan-result broadcasts are added to the state filter, so onWifiReceive receives them as
        // well.
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        MainApplication.app.registerReceiver(mWifiStateReceiver, filter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated; unregistering a receiver that is not
        // registered throws.
        MainApplication.app.unregisterReceiver(mWifiStateReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initReceiver()

        initStatus()
        initVM()
        initView()
        initData()
    }

    abstract fun initStatus()
    abstract fun initVM()
    abstract fun initView()
    abstract fun initData()
    abstract fun onWifiEnabled()
    abstract fun onWifiDisabled()
    abstract fun onWifiConnectedChanged()
    abstract fun onWifiReceive(context: Context?, intent: Intent)

    /**
     * wifi 状态监听
     */
    inner class WifiStateReceiver : WifiUtil.WifiStateReceiver() {

        override fun onWifiConnectionChanged() {
            super.onWifiConnectionChanged()
            Logger.logErrorTagged(TAG, "onWifiConnectedChanged")
            this@BaseWifiFragment.onWifiConnectedChanged()
        }

        override fun onWifiDisabled() {
            super.onWifiDisabled()
            Logger.logErrorTagged(TAG, "onWifiDisabled")
            this@BaseWifiFragment.onWifiDisabled()
        }

        override fun onWifiEnabled() {
            super.onWifiEnabled()
            Logger.logErrorTagged(TAG, "onWifiEnabled")
            this@BaseWifiFragment.onWifiEnabled()
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is dropped before any logging or dispatch.
            intent ?: return

            Logger.logErrorTagged(TAG, "onReceive action = ${intent.action}")

            // The base receiver handles the intent first, and only then does the fragment's own
            // onWifiReceive hook run.
            super.onReceive(context, intent)
            this@BaseWifiFragment.onWifiReceive(context, intent)
        }
    }
}
