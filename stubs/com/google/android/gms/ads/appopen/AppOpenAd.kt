// Stand-in for the Google Mobile Ads SDK's app-open ad (see MobileAds.kt in the parent package).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.standInLoad
import com.google.android.gms.ads.standInShow

class AppOpenAd private constructor(val responseInfo: ResponseInfo) {
    private var callback: FullScreenContentCallback? = null

    /**
     * The listener is ignored in this stub, so no paid event ever arrives; the Google Mobile Ads
     * SDK reports ad revenue to it.
     */
    fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
    fun show(activity: Activity) = standInShow(callback)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(appOpenAd: AppOpenAd) {}
        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            standInLoad({ callback.onAdLoaded(AppOpenAd(ResponseInfo(adUnitId))) }, { callback.onAdFailedToLoad(it) })
    }
}
