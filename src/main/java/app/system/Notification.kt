/*
 * Cancels the notification tagged with this string, using the same string parsed as an Int for its
 * id. A non-numeric string fails and is silently ignored.
 */
package app.system

import androidx.core.app.NotificationManagerCompat
import com.xx.wf.application.MainApplication

fun String.cancelNotification(){
    try {
        with(NotificationManagerCompat.from(MainApplication.getAppContext())) {
            cancel(this@cancelNotification,this@cancelNotification.toInt())
        }
    }catch (ex:Exception){
    }
}
