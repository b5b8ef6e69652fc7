/*
 * Tracks which activity classes are in the foreground: a registered instance sets a class's entry
 * in the shared activityVisibility map to true on resume and false on pause, and isActivityVisible
 * reads it; creation and destruction are only logged.
 */
package com.xx.wf.application

import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import base64.Logger

@RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class LifecycleTracker : ActivityLifecycleCallbacks  {

    companion object {
        /**
         * Keyed by simple class name, so all live instances of one activity class share one entry
         * and the latest resume or pause wins.
         */
        val activityVisibility = mutableMapOf<String, Boolean>()
        fun createCallbacks(): ActivityLifecycleCallbacks {
            return LifecycleTracker()
        }

        fun isActivityVisible(activity: Activity): Boolean {
            // A class that was never resumed has no entry and reads as not visible.
            return activityVisibility[activity.javaClass.simpleName] ?: false
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        Logger.logDebugTagged("Lifecycle", "==onActivityCreated ${activity.javaClass.simpleName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.logDebugTagged("Lifecycle", "==onActivityDestroyed ${activity.javaClass.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        // Activity 暂停，即界面处于后台
        activityVisibility[activity.javaClass.simpleName] = false
        Logger.logDebugTagged("Lifecycle", "==onActivityPaused ${activity.javaClass.simpleName}")
    }

    override fun onActivityResumed(activity: Activity) {
        // Activity 恢复，即界面处于前台
        activityVisibility[activity.javaClass.simpleName] = true
        Logger.logDebugTagged("Lifecycle", "==onActivityResumed ${activity.javaClass.simpleName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outBundle: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
    }
}
