/*
 * Creates activity, broadcast and service pending intents using one flag rule chosen by OS
 * version. On Android 12 and later they are immutable and one-shot; earlier versions only update
 * the current extras. The request code and the intent together identify a pending intent, so
 * reusing both updates the existing one instead of creating another.
 */
package com.xx.wf

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

object PendingIntentHelper {

    /**
     * 获取Activity PendingIntent
     */
    fun getActivityPendingIntent(context: Context, code: Int, intent: Intent): PendingIntent {
        // From Android 12 (S), mutability must be declared, so these are IMMUTABLE and ONE_SHOT;
        // every version uses UPDATE_CURRENT, which replaces extras of a matching pending intent.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        return PendingIntent.getActivity(context, code, intent, flags)
    }

    /**
     * 获取广播PendingIntent
     */
    fun getBroadcastPendingIntent(context: Context, code: Int, intent: Intent): PendingIntent {
        // Uses the same flag choice as for activities; a one-shot pending intent can be sent only
        // once.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        return PendingIntent.getBroadcast(context, code, intent, flags)
    }

    /**
     * 获取Service PendingIntent
     */
    fun getServicePendingIntent(context: Context, code: Int, intent: Intent): PendingIntent {
        // Uses the same flags again; the three builders differ only in the kind of component they
        // target.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        return PendingIntent.getService(context, code, intent, flags)
    }
}
