/*
 * Handles notification broadcasts whose actions begin with the app package name. The cancel action
 * removes the notification named by its nid extra, passed on as text, and the plain action is only
 * logged.
 */
package com.xx.wf.common.notify

import app.system.cancelNotification
import base64.Logger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent


class NotificationBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return

        val action = intent.action
        if (action == "${context.packageName}.notify.cancel") {
            // An intent without a nid extra yields 0, which is then passed on as "0".
            val nid: Int = intent.getIntExtra("nid", 0)
            Logger.logDebug("当前通知栏 cancel 点击 $nid")
            ("" + nid).cancelNotification()
        } else if (action == "${context.packageName}.notify") {
            Logger.logDebug("当前通知栏点击")
        }
    }
}
