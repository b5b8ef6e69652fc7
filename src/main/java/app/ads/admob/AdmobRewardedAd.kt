/*
 * Requests an AdMob rewarded ad. Once it loads, it is given the paid listener and the shared
 * full-screen callback, so shown, failed, clicked and dismissed events reach the loader's
 * listener; only after that is it reported as loaded.
 */
package app.ads.admob

import callbacks.AdCallbacks.AdEventListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.xx.adsdk.ADUnit
import com.xx.adsdk.data.AdmobAdobj

/**
 * Rewarded video; the reward itself is passed on by AdmobAdobj.show.
 */
class AdmobRewardedAd(adUnit: ADUnit) : AdmobAdBase(adUnit) {
    override fun loadAd(listener: AdEventListener) {
        super.loadAd(listener)
        RewardedAd.load(adUnit.context, adUnit.adId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                ad.setOnPaidEventListener(paidListener())
                ad.setFullScreenContentCallback(fullScreenCallback())
                listener.loadSuccess(AdmobAdobj(adUnit, ad))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Load failures keep AdMob's own error code, so callers can tell the reasons
                // apart.
                listener.loadFaile(error.code, "admob 激励视频加载失败->" + error.message)
            }
        })
    }
}
