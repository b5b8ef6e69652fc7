// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): no ad server is reached. A load answers
// at once on the main thread (posted when asked from another thread): "loaded", or "failed" while a
// test has set AppLovinSdk.standInFailLoads. A full-screen show posts displayed, then for a rewarded
// ad the video's completion and the reward (neither while a test has set
// AppLovinSdk.standInSkipReward: the user closed the video early), then hidden. Banner and native ads are plain views that
// read "Ad".
package com.applovin.mediation

import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinSdk

class MaxAdWaterfallInfo(val networkResponses: List<Any>) {
    override fun toString() = "MaxAdWaterfallInfo(networkResponses=$networkResponses)"
}

class MaxAd(val adUnitId: String, val format: String) {
    /**
     * Revenue and its precision are fixed at 0.0 and undefined here, while the MAX SDK reports
     * each ad's estimated revenue and how precise it is.
     */
    val revenue = 0.0
    val revenuePrecision = "undefined"
    /**
     * Always an empty waterfall, whereas the MAX SDK lists each network's response.
     */
    val waterfall: MaxAdWaterfallInfo? = MaxAdWaterfallInfo(emptyList())

    override fun toString() = "MaxAd(adUnitId=$adUnitId, format=$format)"
}

class MaxError(val code: Int, val message: String?) {
    val waterfall: MaxAdWaterfallInfo? = MaxAdWaterfallInfo(emptyList())
}

class MaxReward(val label: String, val amount: Int)

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd?)
    fun onAdLoadFailed(adUnitId: String?, error: MaxError?)
    fun onAdDisplayed(ad: MaxAd?)
    fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?)
    fun onAdHidden(ad: MaxAd?)
    fun onAdClicked(ad: MaxAd?)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd?)
    fun onAdCollapsed(ad: MaxAd?)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onRewardedVideoStarted(ad: MaxAd?)
    fun onRewardedVideoCompleted(ad: MaxAd?)
    fun onUserRewarded(ad: MaxAd?, reward: MaxReward?)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

/** Answers a load of adUnitId on the main thread: now when asked there, else posted. */
internal fun standInMaxLoad(adUnitId: String, format: String, onLoaded: (MaxAd) -> Unit, onFailed: (MaxError) -> Unit) {
    val fail = AppLovinSdk.standInFailLoads
    val answer = Runnable { if (fail) onFailed(MaxError(204, "No fill (stand-in)")) else onLoaded(MaxAd(adUnitId, format)) }
    if (Looper.myLooper() == Looper.getMainLooper()) answer.run() else Handler(Looper.getMainLooper()).post(answer)
}

/** Posts a full-screen show of ad: displayed, the rewarded steps (if any), then hidden. */
internal fun standInMaxShow(listener: MaxAdListener?, ad: MaxAd?) {
    Handler(Looper.getMainLooper()).post {
        listener?.onAdDisplayed(ad)
        if (listener is MaxRewardedAdListener && !AppLovinSdk.standInSkipReward) {
            listener.onRewardedVideoStarted(ad)
            listener.onRewardedVideoCompleted(ad)
            listener.onUserRewarded(ad, MaxReward("reward", 1))
        }
        listener?.onAdHidden(ad)
    }
}
