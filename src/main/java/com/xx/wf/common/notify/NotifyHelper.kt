/*
 * NotifyHelper turns notification settings into WorkManager input Data. Most builders enqueue a
 * one-time FireWork request that runs after a one-second delay. The fun builder instead samples
 * Wi-Fi speed and hands the Data to FunWorker.factory, which returns a Notification at once. Every
 * builder writes "work_name_key" with its own simple class name and "class_name_key" with the
 * class path passed in, so the Data always records which builder filled it. Setters return the
 * builder itself, so calls chain before schedule() or build(). The companion holds the message
 * array resource ids, an enabled flag and the handler for intents from a tapped notification.
 */
package com.xx.wf.common.notify

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.wifispeed.check.R
import com.xx.wf.common.notify.worker.FireWork
import com.xx.wf.common.notify.worker.FunWorker
import com.xx.wf.common.wifi.WifiConnector
import java.util.concurrent.TimeUnit

/**
 * 各类通知的构建与调度
 */
class NotifyHelper {
    companion object {

        /**
         * Ten string-array resources in index order, notify_0 at index 0 through notify_9 at index
         * 9.
         */
        private val resIds = arrayOf(
            R.array.notify_0,
            R.array.notify_1,
            R.array.notify_2,
            R.array.notify_3,
            R.array.notify_4,
            R.array.notify_5,
            R.array.notify_6,
            R.array.notify_7,
            R.array.notify_8,
            R.array.notify_9
        )

        /**
         * Returns the same array instance rather than a copy, so a caller that writes into it
         * changes what every later caller sees.
         */
        fun getResIds(): Array<Int> {
            return resIds
        }

        private var enabled = false

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /**
         * 处理点击完notification 之后进入app的intent
         */
        fun handleIntent(context: Context, intent: Intent) {
            // With no extras on the intent the method does nothing; otherwise it reads each value
            // by key, and getString yields null for any key that is absent.
            val bundle = intent.extras
            if (bundle != null) {
                val url1 = bundle.getString("url1")
                val url2 = bundle.getString("url2")
                val url3 = bundle.getString("url3")
                val image = bundle.getString("image")
                // When "action" is absent, getString returns null and Kotlin's toString() on that
                // null gives the text "null", so action is never null and falls to the else
                // branch.
                val action = bundle.getString("action").toString()
                val title = bundle.getString("title")
                try {
                    when (action) {
                        "h5" -> {

                        }
                        else -> {}
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * 根据不同的类型输出不同的消息
     */
    data class BuilderFirebaseNotification(
        var context: Context,
        var classPathWillBeOpen: String,
        var title: String?,
        var desc: String?,
        var thumbnailUrl: String?,
        var timeInterval: Long?,
        var data: String?,
        var action: String,
        var type: Int,
    )

    /**
     * 系统自有消息通知
     */
    data class BuilderSysNotification(
        private val context: Context,
        private val classPathWillBeOpen: String,
        private var title: String? = null,
        private var desc: String? = null,
        private var small: Int = 0,
        private var big: Int = 0,
        private var image: Int = 0,
        private var data: String? = "",
        private var action: String = "txt",
        private var type: Int = NotificationTypes.IMAGE.type,
    ) {

        /**
         * Each setter stores its argument and returns this, e.g. BuilderSysNotification(ctx,
         * path).setTitle(t).setDesc(d).schedule(); setData is the only one that accepts null.
         */
        fun setTitle(title: String): BuilderSysNotification {
            this.title = title
            return this
        }

        fun setDesc(desc: String): BuilderSysNotification {
            this.desc = desc
            return this
        }

        fun setData(data: String?): BuilderSysNotification {
            this.data = data
            return this
        }

        fun setAction(action: String): BuilderSysNotification {
            this.action = action
            return this
        }

        /**
         * Builds a fresh Data on each call, so calling it twice enqueues two independent requests
         * with the same values. Fields never set keep their constructor defaults: action "txt",
         * type NotificationTypes.IMAGE.type, data "" and 0 for the icon ids.
         */
        fun schedule() {
            val builder = Data.Builder()

            builder.putString("work_name_key", BuilderSysNotification::class.simpleName)
            builder.putString("class_name_key", classPathWillBeOpen)
            // title and desc may still be null here, and putString stores the key with a null
            // value.
            builder.putString("title_key", title)
            builder.putString("desc_key", desc)
            builder.putInt("big_icon", big)
            builder.putInt("image", image)
            builder.putString("data_key", data)
            builder.putString("action_key", action)
            builder.putInt("type_key", type)

            // The one-second initial delay means the notification is never handled synchronously
            // inside schedule().
            val work: OneTimeWorkRequest = OneTimeWorkRequest.Builder(FireWork::class.java)
                .setInitialDelay(1, TimeUnit.SECONDS)
                .setInputData(builder.build())
                .build()

            // Enqueuing hands the request to WorkManager, which runs FireWork later on its own
            // thread, not on the caller's.
            WorkManager.getInstance(context).enqueue(work)
        }


    }

    /**
     * 单文本消息通知
     */
    data class BuildSingleTextNotification(
        var context: Context,
        var classPathWillBeOpen: String,
        var action: String,
        var title: String?,
        var notifyId: Int?,
    )

    data class BuildFlowTrackNotification(
        var context: Context,
        var classPathWillBeOpen: String,
    )

    /**
     * 用于构建fun wifi 界面
     */
    data class BuildFunNotification(
        private val context: Context,
        private val classPathWillBeOpen: String,
    ) {

        /**
         * Unlike the other builders, this schedules no work and returns the Notification directly,
         * so the speed sampling and the factory call both run on the caller's thread.
         */
        fun build(): Notification {
            val builder = Data.Builder()

            builder.putString("work_name_key", BuildFunNotification::class.simpleName)
            builder.putString("class_name_key", classPathWillBeOpen)
            val speed: Map<String, Float> = WifiConnector.sampleSpeed()
            // Both "tx" and "rx" must be in the map from WifiConnector.sampleSpeed(). If either is
            // missing, !! throws NullPointerException before any notification is built.
            builder.putFloat("up_key", speed["tx"]!!)
            builder.putFloat("down_key", speed["rx"]!!)
            // The context and the up/down speeds collected above go to FunWorker.factory.create,
            // whose result is returned as is.
            return FunWorker.factory.create(context, builder.build())
        }

    }

    data class BuildDoubleButtonNotification(
        private val context: Context,
        private val classPathWillBeOpen: String,
        private val action: String,
        private var iconRes: Int? = 0,
        private var title: String? = "",
        private var data: String? = null,
        private var btnText: String? = "",
        private var notifyId: Int? = 0,
    ) {

        /**
         * Setters only take a non-null Int or String, so once a value is set through them the !!
         * checks in schedule() cannot fail.
         */
        fun setIconRes(icon: Int): BuildDoubleButtonNotification {
            this.iconRes = icon
            return this
        }

        fun setTitle(title: String): BuildDoubleButtonNotification {
            this.title = title
            return this
        }

        fun setBtnText(btnText: String): BuildDoubleButtonNotification {
            this.btnText = btnText
            return this
        }

        fun setNotifyId(notifyId: Int): BuildDoubleButtonNotification {
            this.notifyId = notifyId
            return this
        }

        /**
         * Keys here use a "notify_" prefix, not the "_key" suffix of BuilderSysNotification. data
         * has no setter and is only set through the constructor.
         */
        fun schedule() {
            val builder = Data.Builder()
            builder.putString("work_name_key", BuildDoubleButtonNotification::class.simpleName)
            builder.putString("class_name_key", classPathWillBeOpen)
            // notifyId and iconRes default to 0, so !! throws NullPointerException only if the
            // constructor was given null explicitly; the exception stops schedule() before
            // anything is enqueued.
            builder.putInt("notify_id", notifyId!!)
            builder.putInt("notify_icon", iconRes!!)
            builder.putString("notify_title", title)
            builder.putString("notify_button", btnText)
            builder.putString("notify_action", action)
            builder.putString("notify_data", data)

            val work: OneTimeWorkRequest = OneTimeWorkRequest.Builder(FireWork::class.java)
                .setInitialDelay(1, TimeUnit.SECONDS)
                .setInputData(builder.build())
                .build()
            // Same delayed FireWork path as BuilderSysNotification.schedule(), differing only in
            // the keys written.
            WorkManager.getInstance(context).enqueue(work)
        }

    }

    /**
     * 构建单按钮通知栏
     */
    data class BuildSingleButtonNotification(
        private val context: Context,
        private val classPathWillBeOpen: String,
        private val action: String,
        private var iconRes: Int? = 0,
        private var title: String? = "",
        private var desc: String? = "",
        private var btnText: String? = "",
        private var notifyId: Int? = 0,
    ) {
        fun setIconRes(icon: Int): BuildSingleButtonNotification {
            this.iconRes = icon
            return this
        }

        fun setTitle(title: String): BuildSingleButtonNotification {
            this.title = title
            return this
        }

        fun setDesc(desc: String): BuildSingleButtonNotification {
            this.desc = desc
            return this
        }

        fun setBtnText(btnText: String): BuildSingleButtonNotification {
            this.btnText = btnText
            return this
        }

        fun setNotifyId(notifyId: Int): BuildSingleButtonNotification {
            this.notifyId = notifyId
            return this
        }

        /**
         * Writes title, desc, button text and action but, unlike the double-button builder, no
         * "notify_data" key.
         */
        fun schedule() {
            val builder = Data.Builder()
            //params
            builder.putString(
                "work_name_key",
                BuildSingleButtonNotification::class.simpleName
            )
            builder.putString("class_name_key", classPathWillBeOpen)
            // A random whole number from 1 to 19 inclusive, stored as its decimal text, e.g. "7";
            // it is drawn anew on every schedule() call, even with identical settings.
            builder.putString("app_num_key", (1..19).random().toString())
            //cfg values
            builder.putInt("notify_id", notifyId!!)
            builder.putInt("notify_icon", iconRes!!)
            builder.putString("notify_title", title)
            builder.putString("notify_desc", desc)
            builder.putString("notify_button", btnText)
            builder.putString("notify_action", action)

            val work: OneTimeWorkRequest = OneTimeWorkRequest.Builder(FireWork::class.java)
                .setInitialDelay(1, TimeUnit.SECONDS)
                .setInputData(builder.build())
                .build()

            // The request goes to WorkManager with the same one-second delay as the other
            // scheduled builders.
            WorkManager.getInstance(context).enqueue(work)
        }
    }
}
