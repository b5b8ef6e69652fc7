// Stand-in for the Google Mobile Ads SDK's rewarded ad (see MobileAds.kt in the parent package):
// show reports shown, then the reward, then dismissed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.standInLoad
import com.google.android.gms.ads.standInShow

class RewardItem(val amount: Int, val type: String)

class RewardedAd private constructor(val responseInfo: ResponseInfo) {
    private var callback: FullScreenContentCallback? = null

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
    /**
     * This stub always grants a fixed reward of 1 of type "reward"; in the SDK, the amount and
     * type come from the ad unit's settings.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        standInShow(callback) { listener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            standInLoad({ callback.onAdLoaded(RewardedAd(ResponseInfo(adUnitId))) }, { callback.onAdFailedToLoad(it) })
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
