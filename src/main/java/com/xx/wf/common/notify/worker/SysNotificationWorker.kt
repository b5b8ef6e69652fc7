/*
 * Builds and posts a tappable system notification from WorkManager input data. createNotification
 * reads its keys from Data and passes them to buildNotification. That method makes an Intent that
 * opens the named activity, wraps it in a PendingIntent and fills the builder returned by
 * createBuilder. postNotification then shows the notification under an id. The result is stored in
 * the inherited notification property and returned; on any exception it is logged, and whatever
 * that property held before is returned.
 */
package com.xx.wf.common.notify.worker

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Data
import com.wifispeed.check.R
import com.xx.wf.PendingIntentHelper
import com.xx.wf.common.notify.NotificationTypes
import notification.AbstractNotificationWorker

internal class SysNotificationWorker : AbstractNotificationWorker() {

    private fun buildNotification(
        ctx: Context,
        className: String,
        appTitle: String?,
        appDesc: String?,
        bigIcon: Int,
        image: Int,
        notificationId: Int,
        data: String?,
        action:String?,
        notificationType: Int
    ): Notification {
        // The explicit component plus setPackage keeps the intent inside this app. The extras hand
        // action, title and data to the opened activity, and CLEAR_TOP clears activities above an
        // existing instance of it.
        var notyIntent = Intent(Intent.ACTION_MAIN)
        notyIntent.component = ComponentName(ctx.packageName, className)
        notyIntent.setPackage(ctx.packageName);
        notyIntent.putExtra("action",action)
        notyIntent.putExtra("title", appTitle)
        notyIntent.putExtra("data", data)
        notyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val changingPendingIntent =
            PendingIntentHelper.getActivityPendingIntent(ctx, notificationId, notyIntent)
        val builder = createBuilder(ctx, changingPendingIntent)
        builder.setSortKey("c")
        builder.setOngoing(false)
        builder.setContentTitle(appTitle)
        builder.setContentText(appDesc)
        builder.setSmallIcon(R.drawable.notify_small)
        builder.setPriority(NotificationCompat.PRIORITY_MIN)

        // Zero is the default when no resource was given, so the large icon is set only for a
        // positive resource id.
        if (bigIcon > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.resources, bigIcon))
        }
        // TEXT expands the full description; IMAGE adds a big picture only when image is positive;
        // any other type keeps the plain collapsed layout.
        if (notificationType == NotificationTypes.TEXT.type) {
            var big = NotificationCompat.BigTextStyle()
            big.bigText(appDesc)
            builder.setStyle(big)
        } else if (notificationType == NotificationTypes.IMAGE.type) {
            if (image > 0) {
                val big = NotificationCompat.BigPictureStyle()
                big.bigPicture(BitmapFactory.decodeResource(ctx.resources, image))
                builder.setStyle(big)
            }
        }
        builder.setAutoCancel(true)
        return builder.build()
    }

    override fun createNotification(context: Context, inputData: Data): Notification? {
        try {
            // Milliseconds truncated to Int, so notifications posted at different times usually
            // get different ids and do not replace one another.
            val notificationId = System.currentTimeMillis().toInt()
            val className = inputData.getString("class_name_key")
            val title = inputData.getString("title_key")
            val desc = inputData.getString("desc_key")
            val bigIcon = inputData.getInt("big_icon", 0)
            val image = inputData.getInt("image", 0)
            // A missing type falls back to TEXT.
            val notificationType = inputData.getInt("type_key", NotificationTypes.TEXT.type)
            val data = inputData.getString("data_key")
            val action = inputData.getString("action_key")
            // className!! throws when class_name_key is absent; the catch then logs it and nothing
            // is posted.
            notification = buildNotification(
                context,
                className!!,
                title,
                desc,
                bigIcon,
                image,
                notificationId,
                data,
                action,
                notificationType
            )
            postNotification(context, notification!!, notificationId)
        } catch (ex: Exception) {
            Log.e("LSNWorker", "local notification post worker has failed: " + ex.message)
        }
        return notification
    }

    override fun type(): String {
        return "sys"
    }

    companion object {
        fun create(): SysNotificationWorker {
            return SysNotificationWorker()
        }
    }
}
