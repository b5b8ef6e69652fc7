/*
 * Builds the RemoteViews for the ongoing notification from input data. class_name_key names the
 * activity that every tap opens, down_key and up_key fill the speeds, and each tap carries its own
 * action string. The highlight lives in the companion and is shared by all instances, while
 * speedVisible belongs to a single instance such as factory. The built notification is also stored
 * in notification.
 */
package com.xx.wf.common.notify.worker

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.work.Data
import com.wifispeed.check.R
import com.xx.wf.PendingIntentHelper
import notification.AbstractNotificationWorker

/**
 * The ongoing "fun wifi" notification of ResidentService: download and upload speed (KB/s), a tap
 * opens the speed test, and the game, video and social website tests, one of them marked.
 */
class FunWorker : AbstractNotificationWorker() {

    private var speedVisible = View.VISIBLE

    fun setSpeedVisible(visibility: Int) {
        speedVisible = visibility
    }

    fun setHighlight(item: Int) {
        highlight = item
    }

    fun create(context: Context, inputData: Data): Notification = createNotification(context, inputData)

    override fun createNotification(context: Context, inputData: Data): Notification {
        // Required: a missing class name throws here.
        val className = inputData.getString("class_name_key")!!
        val views = RemoteViews(context.packageName, R.layout.notification_fun)
        views.setViewVisibility(R.id.fun_speed, speedVisible)
        views.setTextViewText(R.id.fun_down, context.getString(R.string.notify_fun_down, inputData.getFloat("down_key", 0f)))
        views.setTextViewText(R.id.fun_up, context.getString(R.string.notify_fun_up, inputData.getFloat("up_key", 0f)))
        // Items are numbered from 1, both for their request codes and for the highlight, which
        // leaves 0 free for the body tap.
        ITEMS.forEachIndexed { index, (itemId, dotId, action) ->
            views.setOnClickPendingIntent(itemId, tapIntent(context, className, action, index + 1))
            // Only the item equal to highlight shows its mark; the default -1 matches none.
            views.setViewVisibility(dotId, if (highlight == index + 1) View.VISIBLE else View.GONE)
        }
        // Tapping the notification body opens the speed test, with request code 1800.
        val built = createBuilder(context, tapIntent(context, className, "key_action_speed#4", 0))
            .setCustomContentView(views)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        notification = built
        return built
    }

    /**
     * Request codes 1800 to 1803 differ for each tap, so the four PendingIntents do not replace
     * one another.
     */
    private fun tapIntent(context: Context, className: String, action: String, code: Int) =
        PendingIntentHelper.getActivityPendingIntent(
            context, 1800 + code, Intent(Intent.ACTION_MAIN)
                .setComponent(ComponentName(context.packageName, className))
                .putExtra("action", action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )

    override fun type(): String {
        return "fun"
    }

    companion object {
        /** Item view, its mark, and the action it opens; the highlight counts them from 1. */
        private val ITEMS = listOf(
            Triple(R.id.fun_game, R.id.fun_game_dot, "key_action_game#1"),
            Triple(R.id.fun_video, R.id.fun_video_dot, "key_action_video#2"),
            Triple(R.id.fun_social, R.id.fun_social_dot, "key_action_social#3"),
        )

        /**
         * A shared instance, so a speedVisible set on it stays in effect for later builds.
         */
        val factory = FunWorker()

        /** The marked item; PushActionRouter clears it (-1) once its action is opened. */
        var highlight = -1
    }
}
