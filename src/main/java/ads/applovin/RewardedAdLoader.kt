/*
 * Starts an AppLovin MAX rewarded-ad load for an ADUnit. It attaches a RewardedAdListener and a
 * revenue callback to the ad before calling loadAd.
 */
package ads.applovin

import android.app.Activity
import base64.Logger
import com.applovin.mediation.ads.MaxRewardedAd
import com.xx.adsdk.ADUnit
import callbacks.AdCallbacks.AdEventListener

class RewardedAdLoader(adUnit: ADUnit) : BaseAdLoader(adUnit) {

    private lateinit var rewardedAd: MaxRewardedAd

    override fun load(listener: AdEventListener) {
        super.load(listener)
    }

    override fun startLoad(listener: AdEventListener) {

        Logger.logDebugTagged("GP_ADSDK", "start load ApplovinM REWARDED AD : " + adUnit.mStyle)

        if (adUnit.context is Activity) {
            // Retrieve the instance.
            rewardedAd = MaxRewardedAd.getInstance(adUnit.adId, adUnit.context)
            // Unlike the other loaders, this ad comes from the getInstance factory rather than a
            // constructor. Its listener and revenue callback are still set again on every
            // startLoad.
            rewardedAd.setListener(RewardedAdListener(listener, this, rewardedAd))
            rewardedAd.setRevenueListener { ad -> listener.onRevenue(ad) }
            rewardedAd.loadAd()
        } else {
            Logger.logDebugTagged("GP_ADSDK", "加载applovin Rewarded 广告adPosition.context 必须是activity")
            // A context that is not an Activity ends the attempt with code -2, and no ad is
            // requested.
            listener.loadFaile(-2, "加载applovin Rewarded 广告adPosition.context 必须是activity")
        }
    }
}
