/*
 * Posts a one-line notification in a custom RemoteViews layout, built from a '#'-separated title
 * whose second segment is shown in red. Tapping it opens a named activity. createNotification
 * reads the keys and builds only when the inherited notification property is empty, then posts
 * under notify_id. Any failure while building yields null, so nothing is posted.
 */
package com.xx.wf.common.notify.worker

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.work.Data
import com.wifispeed.check.R
import com.xx.wf.PendingIntentHelper
import notification.AbstractNotificationWorker

/*** 文字纯通知类 */
internal class TextNotificationWorker : AbstractNotificationWorker() {

    private fun buildHighlightNotification(
        ctx: Context,
        notifyId: Int,
        className: String,
        notifyAction: String?,
        notifyTitle: String
    ): Notification? {
        val notyIntent = Intent("android.intent.action.MAIN")
        notyIntent.component = ComponentName(ctx.packageName, className)
        notyIntent.putExtra("action",notifyAction)
        notyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val  changingPendingIntent =
            PendingIntentHelper.getActivityPendingIntent(ctx, notifyId, notyIntent)
        try {
            // The title is split on '#' and rejoined without separators, and indexes records the
            // running end of each segment. For example, "Speed #80 Mbps# now" becomes "Speed 80
            // Mbps now" with ends 6, 13 and 17, so the red span covers 6..13, which is "80 Mbps".
            val strs = notifyTitle.split("#")
            var notyText = ""
            // 每段文字拼接后的结束位置
            val indexes = arrayOfNulls<Int>(10)
            // With more than ten segments the array index overflows, and with fewer than two
            // indexes[1] stays null. Both cases throw, and the catch returns null.
            for (i in strs.indices) {
                notyText += strs[i]
                indexes[i] = notyText.length
            }
            val sp = SpannableString(notyText)
            sp.setSpan(ForegroundColorSpan(Color.parseColor("#ff0000")), indexes[0]!!, indexes[1]!!, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sp.setSpan(StyleSpan(Typeface.NORMAL), indexes[0]!!, indexes[1]!!, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 设置自定义布局样式
            val remoteView = RemoteViews(ctx.packageName, R.layout.notification_single_text)
            remoteView.setTextViewText(R.id.notify_title,sp)
            // The same view serves the collapsed, expanded and heads-up layouts, so the
            // notification looks identical in each.
            val builder = createBuilder(ctx, changingPendingIntent)
            builder.setContent(remoteView)
            builder.setSortKey("d")
            builder.setAutoCancel(true)
            builder.setContent(remoteView)
            builder.setCustomContentView(remoteView)
            builder.setCustomBigContentView(remoteView)
            builder.setCustomHeadsUpContentView(remoteView)
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
            return builder.build()
        } catch (ex: Exception) {
            return null
        }
    }

    override fun createNotification(context: Context, inputData: Data): Notification? {
        try {
            val className = inputData.getString("class_name_key")
            // When no id is given it defaults to 32, so such posts replace each other.
            val notifyId = inputData.getInt("notify_id", 32)
            val notifyAction = inputData.getString("notify_action")
            val notifyTitle = inputData.getString("notify_title")
            // Because building happens only while the property is empty, a repeated call on the
            // same instance reposts the first notification built.
            if (notification == null) {
                notification= buildHighlightNotification(
                    context,
                    notifyId,
                    className!!,
                    notifyAction,
                    notifyTitle!!
                );
            }
            if (notification != null) {
                postNotification(context, notification!!, notifyId)
            }
        } catch (ex: Exception) {
            // 失败时不发送通知
        }
        return notification
    }

    override fun type(): String {
        return "txt"
    }

    companion object {
        fun create(): TextNotificationWorker {
            return TextNotificationWorker()
        }
    }
}
