/*
 * Maps AppLovin MAX rewarded-ad callbacks onto AdEventListener and logs each one. RewardedAdLoader
 * creates it with the MaxRewardedAd being loaded, and that object is wrapped in MlovinAdobj on a
 * successful load. Besides the load, show, click and hide events shared with the other formats,
 * video completion goes to onRewardCompleted and the reward grant goes to onReward, as two
 * separate calls.
 */
package ads.applovin

import base64.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.xx.adsdk.data.MlovinAdobj
import callbacks.AdCallbacks.AdEventListener

class RewardedAdListener(private val listener: AdEventListener, private val loader: RewardedAdLoader, private val ad: MaxRewardedAd) : MaxRewardedAdListener {

    override fun onAdLoaded(ad: MaxAd?) {

        if (ad != null) {
            Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded load success and ad.revenue=${ad.revenue}  ad.revenuePrecision=${ad.revenuePrecision}")
            // this.ad is needed because the parameter ad, a MaxAd, shadows the MaxRewardedAd field
            // of the same name.
            listener.loadSuccess(MlovinAdobj(loader.adUnit, this.ad))
        } else {
            listener.loadFaile(-3, "applovin Rewarded onAdLoaded 但是 ad is null ")
        }
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded onAdLoadFailed $adUnitId" + "_" + error?.code + "_" + error?.message)
        // If the error is null, code -4 and a fixed message are passed instead.
        listener.loadFaile(error?.code ?: -4, error?.message ?: "applovin 加载banner 失败")
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded onAdDisplayFailed " + error?.message)
        listener.onShowFailed()
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded onAdDisplayed")
        listener.onShown()
    }

    override fun onAdHidden(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded onAdHidden")
        listener.onClose()
    }

    override fun onAdClicked(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded onAdClicked")
        listener.onClick()
    }

    /**
     * The start of the video is not forwarded to the listener.
     */
    override fun onRewardedVideoStarted(ad: MaxAd?) {

    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded onRewardedVideoCompleted")
        listener.onRewardCompleted()
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Rewarded onUserRewarded")
        // The MaxReward details are not passed on; the listener only learns that a reward was
        // granted.
        listener.onReward()
    }
}
