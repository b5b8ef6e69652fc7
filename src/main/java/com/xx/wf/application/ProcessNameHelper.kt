/*
 * Decides whether the current process is the main one by comparing its name with the package name.
 */
package com.xx.wf.application

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessNameHelper {

    /**
     * True in the app's main process (the one named after the package).
     */
    fun isAllowedProcess(context: Context): Boolean {
        // API 28 and up reads the name directly; older versions search the running processes for
        // this pid.
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        // An unknown name counts as the main process, so a failed lookup never returns false.
        return name == null || name == context.packageName
    }
}
