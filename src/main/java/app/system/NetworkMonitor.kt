/*
 * Keeps one connectivity broadcast receiver registered for the whole process and holds a network
 * type read when the object is first used. register creates the receiver and subscribes it to
 * connectivity changes. unregister removes it and clears the flag so register can run again.
 * Failures in either call are swallowed.
 */
package app.system

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.xx.wf.application.MainApplication
import com.xx.wf.common.notify.NetWorkStateBroadcastReceiver
import com.xx.wf.common.utils.DeviceInfoUtils

object NetworkMonitor {

    lateinit var receiver : NetWorkStateBroadcastReceiver

    /**
     * This is read once, when the object is first accessed, and nothing in this object refreshes
     * it.
     */
    var networkType = DeviceInfoUtils.getNetworkType(MainApplication.getAppContext())

    private var registered: Boolean = false

    fun register(context: Context) {
        if (!registered) {
            try {
                receiver = NetWorkStateBroadcastReceiver()
                val intentFilter = IntentFilter()
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                context.registerReceiver(receiver, intentFilter)
                // The flag is set only after registerReceiver returns. A failed registration
                // therefore leaves it false, and a later call retries.
                registered = true
            } catch (e: Exception) {
            }
        }
    }

    fun unregister(context: Context) {
        try {
            context.unregisterReceiver(receiver)
            registered = false
        } catch (ex: Exception) {
        }
    }
}
