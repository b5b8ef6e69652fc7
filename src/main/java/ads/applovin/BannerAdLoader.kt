package ads.applovin

import android.app.Activity
import base64.Logger
import com.applovin.mediation.ads.MaxAdView
import com.xx.adsdk.ADUnit
import callbacks.AdCallbacks.AdEventListener

/**
 * Each startLoad replaces bannerView with a new MaxAdView.
 */
class BannerAdLoader(adPosition: ADUnit) : BaseAdLoader(adPosition) {

    private lateinit var bannerView: MaxAdView

    override fun load(listener: AdEventListener) {
        super.load(listener)
    }

    override fun startLoad(listener: AdEventListener) {

        Logger.logDebugTagged("GP_ADSDK", "start load ApplovinM BANNER AD : " + adPosition.mStyle)

        // Banners are built only from an Activity. Any other context reports loadFaile with code
        // -2 and starts no request.
        if (adPosition.context is Activity) {
            bannerView = MaxAdView(adPosition.adId, adPosition.context)
            bannerView.setListener(BannerAdListener(listener, this, bannerView))
            bannerView.setRevenueListener { ad -> listener.onRevenue(ad) }

            bannerView.loadAd()
        } else {
            Logger.logDebugTagged("GP_ADSDK", "加载applovin banner 广告adPosition.context 必须是activity")
            listener.loadFaile(-2, "加载applovin banner 广告adPosition.context 必须是activity")
        }
    }
}
