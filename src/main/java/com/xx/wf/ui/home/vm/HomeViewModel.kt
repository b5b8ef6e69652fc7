/*
 * Loads two kinds of ad for the home screen through AdController. A native ad is placed straight
 * into a container the caller passes. A video ad is shown behind a loading dialog, and its outcome
 * is published through onlineAdLoadResultMLD. The dialog reference lives in the view model between
 * the load call and its callbacks, so each ending callback can dismiss it before posting the
 * result.
 */
package com.xx.wf.ui.home.vm

import adbase.AdListener
import adlistener.AdRequestListener
import adlistener.AdLoadListener
import ads.AdDisplay
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.ui.view.LoadingDialog

class HomeViewModel : ViewModel() {
    /** true once the online-reward video has been shown and closed, false when it fails to load. */
    val onlineAdLoadResultMLD = MutableLiveData<Boolean>()

    /**
     * Set by loadVideoAd and dismissed by whichever callback ends that load.
     */
    private var loadingDialog: LoadingDialog? = null

    fun loadNativeAd(activity: FragmentActivity, nativeContainer: RelativeLayout) {
        AdController.getInstance().loadAd(AdPositionM.createNativeAt(activity, "native_money"), object : AdRequestListener<AdDisplay> {
            override fun onAdLoaded(ad: AdDisplay) {
                // The container is made visible only once an ad arrives; when loading fails it is
                // left as it was.
                nativeContainer.visibility = View.VISIBLE
                ad.showAd(activity, nativeContainer)
            }

            override fun onAdFailed(errorCode: Int) {}
        })
    }

    fun loadVideoAd(activity: FragmentActivity) {
        loadingDialog = LoadingDialog(activity).apply { show() }
        AdController.getInstance().loadAd(AdPositionM.createVideo(activity, "video_money"), object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) {
                ad.setAdListener(object : AdListener.Adapter() {
                    override fun onClosed() {
                        loadingDialog?.dismiss()
                        // Only closing the video reports true, so the dialog stays up while the
                        // video plays.
                        onlineAdLoadResultMLD.value = true
                    }
                })
                ad.showAd(activity)
            }

            override fun onAdFailed(code: Int) {
                loadingDialog?.dismiss()
                onlineAdLoadResultMLD.value = false
            }
        })
    }
}
