/*
 * Backs the speed detail screen by holding two LiveData streams and loading a native ad for the
 * given activity through the shared AdController instance. A loaded ad is wrapped in
 * SpeedResultAdState inside a OneTimeEvent and sent to viewState through setValueOnMain. A failed
 * load only calls the listener's default handler.
 */
package com.xx.wf.ui.network_speed.normal.history.ui.detail

import ads.AdDisplay
import adlistener.AdLoadListener

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.http.model.SpeedResult

class SpeedDetailModel : ViewModel() {

    val generalLiveData = MutableLiveData<SpeedResult>()

    val viewState = MutableLiveData<OneTimeEvent<SpeedResultAdState>>()

    private val mNativeAdController: AdController = AdController.getInstance()

    fun getGeneralSpeedData(context: Context, type: Int) {

    }

    fun loadNative(act: Activity) {
        mNativeAdController.loadAd(
            AdPositionM.createNative(act),
            object : AdLoadListener() {
                override fun onAdLoaded(ad: AdDisplay) {
                    super.onAdLoaded(ad)
                    viewState.setValueOnMain(
                        OneTimeEvent(
                            SpeedResultAdState(
                                3,
                                ad
                            )
                        )
                    )
                }

                // No state is posted on failure, so the fragment's observer never runs and
                // adContainer is left as it was.
                override fun onAdFailed(errorCode: Int) {
                    super.onAdFailed(errorCode)
                }
            },
        )
    }
}
