/*
 * Two shared executors for the app: a cached thread pool that creates threads on demand and reuses
 * idle ones, and a Handler bound to the main Looper.
 */
package com.xx.wf.common.asynctask

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs work on a background pool or posts it to the main thread.
 */
object TaskScheduler {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newCachedThreadPool()

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    fun postToMain(task: () -> Unit) {
        mainHandler.post(task)
    }

    /**
     * The delay is in milliseconds, counted from the time of posting.
     */
    fun postToMainDelayed(task: () -> Unit, delayMillis: Long) {
        mainHandler.postDelayed(task, delayMillis)
    }
}
