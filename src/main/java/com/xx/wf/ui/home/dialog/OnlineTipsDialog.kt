/*
 * Shows a tips message with a single OK button that dismisses it, plus a native ad slot. initData
 * creates the "native_money" ad position and asks AdController to load an ad for rlAd. The nested
 * listener makes rlAd visible and renders the ad when one loads, and leaves the container
 * untouched on failure.
 */
package com.xx.wf.ui.home.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseDialog
import com.xx.wf.ads.controller.AdController
import adlistener.AdRequestListener
import ads.AdDisplay

class OnlineTipsDialog(activity: FragmentActivity) : BaseDialog(
    activity, R.style.AlertDialogTheme
) {
    private lateinit var btnOk: Button
    private lateinit var rlAd: RelativeLayout
    private var adPosition: AdPositionM? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_online_tips
    }

    override fun initData() {
        adPosition = AdPositionM.createNativeAt(getActivity(), "native_money")
        // Depends on initViews having set rlAd first, since the lateinit field would throw if read
        // earlier.
        loadNativeAd(getActivity(), rlAd)
    }

    override fun getWindowAnimationRes(): Int {
        return -1;
    }

    override fun initListeners() {
        btnOk.setOnClickListener {
            dismiss()
        }
    }

    override fun initViews() {
        btnOk = findViewById(R.id.btnOk) as Button
        rlAd = findViewById(R.id.rlAd) as RelativeLayout
    }

    fun loadNativeAd(activity: Activity, nativeContainer: ViewGroup?) {
        // Without an ad position no request is made and the container keeps the visibility from
        // the layout.
        adPosition?.let { AdController.getInstance().loadAd(it, OnlineTipsAdListener(nativeContainer, activity)) }
    }

    class OnlineTipsAdListener(
        private val nativeContainer: ViewGroup?,
        private val activity: Activity
    ) : AdRequestListener<AdDisplay> {
        override fun onAdLoaded(ad: AdDisplay) {
            // The container is revealed only after an ad has loaded, right before rendering into
            // it.
            nativeContainer?.visibility = View.VISIBLE
            ad.showAd(activity, nativeContainer!!)
        }

        override fun onAdFailed(errorCode: Int) {
        }
    }
}
