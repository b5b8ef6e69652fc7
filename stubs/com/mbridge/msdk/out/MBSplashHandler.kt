// Stand-in for the Mintegral SDK's splash ad (com.mbridge.msdk.out): no ad server is reached. preLoad
// answers at once on the main thread (posted when asked from another thread): loaded, or failed while
// a test has set MBSplashHandler.standInFailLoads. show puts a text that reads "Ad" into the
// container, then posts shown and dismissed.
package com.mbridge.msdk.out

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView

class MBridgeIds(val placementId: String, val unitId: String)

interface MBSplashLoadListener {
    fun onLoadSuccessed(ids: MBridgeIds?, reqType: Int)
    fun onLoadFailed(ids: MBridgeIds?, msg: String?, reqType: Int)
}

interface MBSplashShowListener {
    fun onShowSuccessed(ids: MBridgeIds?)
    fun onShowFailed(ids: MBridgeIds?, msg: String?)
    fun onAdClicked(ids: MBridgeIds?)
    fun onDismiss(ids: MBridgeIds?, type: Int)
}

class MBSplashHandler(placementId: String, unitId: String) {
    private val ids = MBridgeIds(placementId, unitId)
    private var loadListener: MBSplashLoadListener? = null
    private var showListener: MBSplashShowListener? = null
    private var ready = false

    fun setSplashLoadListener(listener: MBSplashLoadListener) { loadListener = listener }
    fun setSplashShowListener(listener: MBSplashShowListener) { showListener = listener }

    fun preLoad() {
        val fail = standInFailLoads
        val answer = Runnable {
            if (fail) {
                loadListener?.onLoadFailed(ids, "No fill (stand-in)", 1)
            } else {
                ready = true
                loadListener?.onLoadSuccessed(ids, 1)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) answer.run() else Handler(Looper.getMainLooper()).post(answer)
    }

    fun show(container: ViewGroup) {
        if (!ready) {
            showListener?.onShowFailed(ids, "not loaded")
            return
        }
        ready = false
        container.removeAllViews()
        container.addView(TextView(container.context).apply { text = "Ad" })
        Handler(Looper.getMainLooper()).post {
            showListener?.onShowSuccessed(ids)
            // Dismiss comes in the same posted task as show, and its type is always 1; the real
            // splash ad calls onDismiss only once the ad closes.
            showListener?.onDismiss(ids, 1)
        }
    }

    companion object {
        /** Set by a test to make every following load fail. */
        @JvmStatic
        var standInFailLoads = false
    }
}
