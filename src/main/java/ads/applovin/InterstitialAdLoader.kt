/*
 * Starts an AppLovin MAX interstitial load for an ADUnit. It keeps the MaxInterstitialAd in a
 * field and attaches an InterstitialAdListener and a revenue callback before calling loadAd.
 */
package ads.applovin

import android.app.Activity
import base64.Logger
import com.applovin.mediation.ads.MaxInterstitialAd
import com.xx.adsdk.ADUnit
import callbacks.AdCallbacks.AdEventListener

class InterstitialAdLoader(adUnit: ADUnit) : BaseAdLoader(adUnit) {

    private lateinit var interstitialAd: MaxInterstitialAd

    /**
     * Adds nothing to the inherited load; it only passes the listener up.
     */
    override fun load(listener: AdEventListener) {
        super.load(listener)
    }

    override fun startLoad(listener: AdEventListener) {

        Logger.logDebugTagged("GP_ADSDK", "start load ApplovinM Interstitial AD : " + adUnit.mStyle)

        // A context that is not an Activity is rejected with code -2 before any ad object is
        // created.
        if (adUnit.context is Activity) {
            interstitialAd = MaxInterstitialAd(adUnit.adId, adUnit.context)
            interstitialAd.setListener(InterstitialAdListener(listener, this, interstitialAd))
            interstitialAd.setRevenueListener { ad -> listener.onRevenue(ad) }
            interstitialAd.loadAd()
        } else {
            Logger.logDebugTagged("GP_ADSDK", "加载applovin Interstitial 广告adPosition.context 必须是activity")
            listener.loadFaile(-2, "加载applovin Interstitial 广告adPosition.context 必须是activity")
        }
    }
}
