/*
 * Shows a centred exit confirmation dialog that can hold a native ad loaded ahead of time. create
 * builds the fragment and starts loading the ad at once, so the ad can arrive before show is
 * called. onCreateView sizes the dialog window and inflates the layout, and onViewCreated wires
 * the buttons and puts the cached ad into its container if one is ready. Only the exit button
 * sends a fragment result to the host; continue just closes the dialog.
 */
package com.xx.wf.ui.exit

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.adsdk.AdSource
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.utils.DensityUtils
import ads.AdDisplay
import adlistener.AdLoadListener

/**
 * 退出弹框
 */
class ExitDialog : DialogFragment() {
    /**
     * Filled in onCreateView; the cached ad is rendered into it.
     */
    private var mAdContainer: NativeAdContainer? = null

    private var mExit: TextView? = null
    private var mContinue: TextView? = null
    /**
     * Set by the load callback and cleared in onDestroy; it stays null until the ad finishes
     * loading.
     */
    private var mCacheAd: AdDisplay? = null
    var mAdPos: AdPositionM? = null
    val adController = AdController.getInstance()

    fun show(manager: FragmentManager) {
        if (!isAdded) {
            // The isAdded check keeps a second call from adding this fragment again while it is
            // still attached; showNow adds it at once, so a second call right after sees it.
            showNow(manager, "wifi_exit")
        }
    }

    companion object {
        const val REQUEST_KEY = "ExitDialog"
        /**
         * Loading starts here, before the dialog is shown, so the ad has time to arrive.
         */
        fun create(activity: Activity): ExitDialog {
            val instance = ExitDialog()
            instance.cacheAd(activity)
            return instance
        }
    }

    /**
     * Only an ad that loads before onViewCreated runs is shown; a later load is only stored.
     */
    fun cacheAd(activity: Activity) {
        val adPos = AdPositionM.createNative(activity)
        this@ExitDialog.mAdPos = adPos
        adController.loadAd(adPos, object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) {
                super.onAdLoaded(ad)
                mCacheAd = ad
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.apply {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (e: Exception) {
                // the window feature may already be set; ignore
            }
            // Window setup goes here because the dialog exists by now but has not been laid out
            // yet.
            val dialogWindow = window!!
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = dialogWindow.attributes
            val metrics = DisplayMetrics()
            (this@ExitDialog.context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
            // Nine tenths of the screen width, for example 972 px on a 1080 px wide screen.
            layoutParams.width = (metrics.widthPixels * 0.9).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

            layoutParams.gravity = Gravity.CENTER
            layoutParams.windowAnimations = R.style.BottomDialogAnimation
            dialogWindow.attributes = layoutParams
            // A ColorDrawable with no color is transparent, so only the layout's own background
            // shows.
            dialogWindow.setBackgroundDrawable(ColorDrawable())

            val view: View = inflater.inflate(R.layout.dialog_exit, null)
            mExit = view.findViewById(R.id.exit_back)
            mAdContainer = view.findViewById(R.id.exit_ad_container)
            mContinue = view.findViewById(R.id.exit_continue)
            return view
        }
        // No view is built when there is no dialog.
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        mCacheAd = null
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mExit?.setOnClickListener {
            // The host reads "exit" under the key "wifi_exit" from the result sent under
            // REQUEST_KEY.
            setFragmentResult(REQUEST_KEY, bundleOf("wifi_exit" to "exit"))
            dismiss()
        }
        mContinue?.setOnClickListener {
            dismiss()
        }
        mCacheAd?.apply {
            // These returns leave onViewCreated, so an ad that reports itself initialized is not
            // shown again.
            if (initialized) {
                return
            }
            val activity = activity
            // Showing the ad needs a live activity.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }
            if (getSource() == AdSource.AD_DATA_SOURCE_APPLOVIN_M) {
                // AppLovin ads get a fixed container height of 350 dp before they are shown.
                mAdContainer?.layoutParams?.height = DensityUtils.dp2px(350f)
            }
            showAd(requireActivity(), mAdContainer!!)
        }
    }
}
