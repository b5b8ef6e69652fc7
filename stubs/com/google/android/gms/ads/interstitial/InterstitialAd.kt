// Stand-in for the Google Mobile Ads SDK's interstitial ad (see MobileAds.kt in the parent package).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.standInLoad
import com.google.android.gms.ads.standInShow

class InterstitialAd private constructor(val responseInfo: ResponseInfo) {
    private var callback: FullScreenContentCallback? = null

    /**
     * The listener is ignored in this stub, so no paid event ever arrives; the Google Mobile Ads
     * SDK reports ad revenue to it.
     */
    fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
    fun show(activity: Activity) = standInShow(callback)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            standInLoad({ callback.onAdLoaded(InterstitialAd(ResponseInfo(adUnitId))) }, { callback.onAdFailedToLoad(it) })
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
