/*
 * Passes only the event string to setValueOnMain on MainApplication's init LiveData.
 */
package com.xx.wf.common.utils

import android.app.Application
import com.xx.wf.application.MainApplication
import com.xx.wf.common.setValueOnMain

/**
 * The init that waits for the privacy consent: hands the event to MainApplication's init LiveData.
 */
object AppInitUtils {
    fun init(application: Application, event: String) {
        MainApplication.getInitLiveData().setValueOnMain(event)
    }
}
