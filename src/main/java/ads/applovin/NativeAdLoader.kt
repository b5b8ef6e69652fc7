/*
 * Loads an AppLovin MAX native ad for an ADUnit and reports the result through AdEventListener.
 * Unlike the other formats, it has no separate listener class. An anonymous MaxNativeAdListener
 * uses the loader's nativeLoader and nativeAd fields, so each load callback first destroys the
 * MaxAd kept from the previous load and then keeps the new one. On success, the rendered
 * MaxNativeAdView is wrapped in MlovinAdobj, not the MaxAd. Clicks and revenue are forwarded, but
 * this path sends no shown or close events.
 */
package ads.applovin

import android.app.Activity
import base64.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.xx.adsdk.ADUnit
import com.xx.adsdk.data.MlovinAdobj
import callbacks.AdCallbacks.AdEventListener

class NativeAdLoader(adUnit: ADUnit) : BaseAdLoader(adUnit) {

    private lateinit var nativeLoader: MaxNativeAdLoader
    /**
     * Holds the most recent loaded MaxAd so it can be passed to destroy when the next one arrives.
     * It is null until the first load and is not cleared by a null ad.
     */
    private var nativeAd: MaxAd? = null

    override fun load(listener: AdEventListener) {
        super.load(listener)
    }

    override fun startLoad(listener: AdEventListener) {

        Logger.logDebugTagged("GP_ADSDK", "start load ApplovinM NATIVE AD : " + adUnit.mStyle)

        if (adUnit.context is Activity) {
            nativeLoader = MaxNativeAdLoader(adUnit.adId, adUnit.context)
            nativeLoader.setNativeAdListener(object : MaxNativeAdListener() {

                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {
                    // Clean up any pre-existing native ad.
                    nativeAd?.let { nativeLoader.destroy(it) }
                    // Save ad for cleanup.
                    if (ad != null) {
                        nativeAd = ad
                    }
                    // Success depends on the view, not the ad. A null view fails with code -3 even
                    // if a non-null ad was saved above.
                    if (nativeAdView != null) {
                        Logger.logDebugTagged("GP_ADSDK", "applovin Native load success and ad.revenue=${ad?.revenue}  ad.revenuePrecision=${ad?.revenuePrecision}")
                        listener.loadSuccess(MlovinAdobj(adUnit, nativeAdView))
                    } else {
                        listener.loadFaile(-3, "applovin Native onAdLoaded 但是 ad is null ")
                    }
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    Logger.logDebugTagged("GP_ADSDK", "applovin Native onAdLoadFailed $adUnitId" + "_" + error.code + "_" + error.message)
                    // These lines log the mediation waterfall and its per-network responses. The
                    // waterfall may be null, hence the safe call before networkResponses.
                    Logger.logDebugTagged("GP_ADSDK", "applovin Native onAdLoadFailed " + error.waterfall)
                    Logger.logDebugTagged("GP_ADSDK", "applovin Native onAdLoadFailed " + error.waterfall?.networkResponses)
                    listener.loadFaile(error.code, error.message ?: "applovin 加载banner 失败")
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    Logger.logDebugTagged("GP_ADSDK", "applovin Native onAdClicked")
                    // Only clicks are forwarded from this listener; it produces no display or hide
                    // events.
                    listener.onClick()
                }
            })

            nativeLoader.setRevenueListener { ad -> listener.onRevenue(ad) }

            nativeLoader.loadAd()
        } else {
            Logger.logDebugTagged("GP_ADSDK", "加载applovin Native 广告adPosition.context 必须是activity")
            listener.loadFaile(-2, "加载applovin Native 广告adPosition.context 必须是activity")
        }
    }
}
