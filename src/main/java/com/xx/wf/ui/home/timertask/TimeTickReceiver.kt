package com.xx.wf.ui.home.timertask

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registering this receiver does not advance the online counter. Only RxTimerUtil's observer does.
 */
class TimeTickReceiver : BroadcastReceiver() {
    // Broadcasts are received but not acted upon
    override fun onReceive(context: Context?, intent: Intent) {
    }
}
