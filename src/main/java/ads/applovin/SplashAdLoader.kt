/*
 * Creates a MaxAppOpenAd for an ADUnit and attaches a SplashAdListener and a revenue callback that
 * passes each MaxAd to listener.onRevenue. It then starts the load.
 */
package ads.applovin

import android.app.Activity
import base64.Logger
import com.applovin.mediation.ads.MaxAppOpenAd
import com.xx.adsdk.ADUnit
import callbacks.AdCallbacks.AdEventListener

class SplashAdLoader(adUnit: ADUnit) : BaseAdLoader(adUnit) {

    /**
     * Replaced on each startLoad. The listener holds its own reference to the same object and
     * returns it on success.
     */
    private lateinit var appOpenAd: MaxAppOpenAd

    override fun load(listener: AdEventListener) {
        super.load(listener)
    }

    override fun startLoad(listener: AdEventListener) {

        Logger.logDebugTagged("GP_ADSDK", "start load ApplovinM Splash AD : " + adUnit.mStyle)

        // Requires an Activity context; otherwise the load fails at once with code -2.
        if (adUnit.context is Activity) {
            appOpenAd = MaxAppOpenAd(adUnit.adId, adUnit.context)
            appOpenAd.setListener(SplashAdListener(listener, this, appOpenAd))
            appOpenAd.setRevenueListener { ad -> listener.onRevenue(ad) }
            appOpenAd.loadAd()
        } else {
            Logger.logDebugTagged("GP_ADSDK", "加载applovin Splash 广告adPosition.context 必须是activity")
            listener.loadFaile(-2, "加载applovin Splash 广告adPosition.context 必须是activity")
        }
    }
}
