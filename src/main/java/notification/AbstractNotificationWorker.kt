package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Data
import com.wifispeed.check.R

/**
 * Base of the notification renderers ("sys", "txt", "fun"): each builds its notification from
 * the input data in its own channel, named by type().
 */
abstract class AbstractNotificationWorker {

    /** The last notification this renderer built. */
    protected var notification: Notification? = null

    abstract fun createNotification(context: Context, inputData: Data): Notification?

    abstract fun type(): String

    protected fun createBuilder(context: Context, contentIntent: PendingIntent): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(type(), type(), NotificationManager.IMPORTANCE_DEFAULT))
        }
        return NotificationCompat.Builder(context, type())
            .setSmallIcon(R.drawable.notify_small)
            .setContentIntent(contentIntent)
    }

    /** Posted with the id's text as its tag too, the form app.system's cancelNotification cancels. */
    protected fun postNotification(context: Context, notification: Notification, id: Int) {
        NotificationManagerCompat.from(context).notify(id.toString(), id, notification)
    }
}
