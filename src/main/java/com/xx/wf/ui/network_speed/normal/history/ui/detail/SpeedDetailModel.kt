package com.xx.wf.ui.network_speed.normal.history.ui.detail

import a6.g_2

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.utils.f_2
import com.xx.wf.http.model.SpeedResult

import x5.b_2

class SpeedDetailModel : ViewModel() {

    val generalLiveData = MutableLiveData<SpeedResult>()

    /**
     * Stays empty until a native ad has loaded.
     */
    val viewState = MutableLiveData<f_2<d_2>>()

    private val mNativeAdController: AdController = AdController.c.a()

    fun getGeneralSpeedData(context: Context, type: Int) {

    }

    /**
     * Asks for a native ad at the position that AdPositionM picks for act. Only a successful load
     * posts to viewState. The failure callback posts nothing, so the fragment shows no ad.
     */
    fun loadNative(act: Activity) {
        val positionId = AdPositionM.a(act)
        mNativeAdController.h(
            positionId,
            object : b_2() {
                // Wraps the ad with the value 3 before handing it to viewState, which the fragment
                // observes.
                override fun onAdLoaded(ad: y5.b_2) {
                    super.onAdLoaded(ad)
                    g_2.b(
                        viewState,
                        f_2(
                            d_2(
                                3,
                                ad
                            )
                        )
                    )
                }

                override fun a(i: Int) {
                    super.a(i)
                }
            },
        )
    }
}
