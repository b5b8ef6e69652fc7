/*
 * Reads work_name_key from the input data. Only a match with BuilderSysNotification's simple class
 * name selects the sys renderer; anything else, including a missing key, selects txt. Both
 * renderers are created on every run, and the first one whose type matches is used.
 */
package com.xx.wf.common.notify.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.xx.wf.common.notify.NotifyHelper

/**
 * The WorkManager job of every scheduled notification: NotifyHelper's system builder goes to the
 * "sys" renderer, its button builders to the "txt" one, chosen by "work_name_key".
 */
class FireWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val type = if (inputData.getString("work_name_key") ==
            NotifyHelper.BuilderSysNotification::class.simpleName) "sys" else "txt"
        listOf(SysNotificationWorker.create(), TextNotificationWorker.create())
            .first { it.type() == type }
            .createNotification(applicationContext, inputData)
        return Result.success()
    }
}
