/*
 * Creates and starts an AppLovin MAX banner for an ADUnit. BannerAdListener handles load and
 * display events, and a revenue callback forwards each paid MaxAd to listener.onRevenue.
 */
package ads.applovin

import android.app.Activity
import base64.Logger
import com.applovin.mediation.ads.MaxAdView
import com.xx.adsdk.ADUnit
import callbacks.AdCallbacks.AdEventListener

class BannerAdLoader(adUnit: ADUnit) : BaseAdLoader(adUnit) {

    private lateinit var bannerView: MaxAdView

    override fun load(listener: AdEventListener) {
        super.load(listener)
    }

    override fun startLoad(listener: AdEventListener) {

        Logger.logDebugTagged("GP_ADSDK", "start load ApplovinM BANNER AD : " + adUnit.mStyle)

        // The MaxAdView is built only when the unit's context is an Activity. Any other context
        // fails at once with code -2, and no load is started.
        if (adUnit.context is Activity) {
            bannerView = MaxAdView(adUnit.adId, adUnit.context)
            bannerView.setListener(BannerAdListener(listener, this, bannerView))
            bannerView.setRevenueListener { ad -> listener.onRevenue(ad) }

            bannerView.loadAd()
        } else {
            Logger.logDebugTagged("GP_ADSDK", "加载applovin banner 广告adPosition.context 必须是activity")
            listener.loadFaile(-2, "加载applovin banner 广告adPosition.context 必须是activity")
        }
    }
}
