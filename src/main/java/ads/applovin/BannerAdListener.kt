/*
 * Relays AppLovin MAX banner callbacks to the SDK's AdEventListener and logs each one under the
 * GP_ADSDK tag. BannerAdLoader creates one per load and passes in the listener, itself and the
 * MaxAdView. On a load, the view is wrapped in MlovinAdobj with the loader's adUnit and sent to
 * loadSuccess; the MaxAd is not wrapped. Display, click and hide events map directly to onShown,
 * onClick and onClose.
 */
package ads.applovin

import base64.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.xx.adsdk.data.MlovinAdobj
import callbacks.AdCallbacks.AdEventListener

class BannerAdListener(private val listener: AdEventListener, private val loader: BannerAdLoader, private val view: MaxAdView) : MaxAdViewAdListener {

    override fun onAdLoaded(ad: MaxAd?) {

        if (ad != null) {
            Logger.logDebugTagged("GP_ADSDK", "applovin banner load success $ad and ad.revenue=${ad.revenue}  ad.revenuePrecision=${ad.revenuePrecision}")
            listener.loadSuccess(MlovinAdobj(loader.adUnit, view))
        } else {
            Logger.logDebugTagged("GP_ADSDK", "applovin banner load fail applovin banner onAdLoaded 但是 ad is null")
            // A loaded callback that carries a null ad is reported as a failure with code -3, not
            // as a success.
            listener.loadFaile(-3, "applovin banner onAdLoaded 但是 ad is null ")
        }
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin banner onAdLoadFailed $adUnitId" + "_" + error?.code + "_" + error?.message)
        // When the error is null, the code falls back to -4 and the message to a fixed text.
        listener.loadFaile(error?.code ?: -4, error?.message ?: "applovin 加载banner 失败")
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin banner onAdDisplayed")
        listener.onShown()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin banner onAdDisplayFailed " + error?.message)
        listener.onShowFailed()
    }

    override fun onAdClicked(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin banner onAdClicked")
        listener.onClick()
    }

    override fun onAdHidden(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin banner onAdHidden")
        listener.onClose()
    }

    /**
     * Expand and collapse events are not forwarded to the listener.
     */
    override fun onAdExpanded(ad: MaxAd?) {
    }

    override fun onAdCollapsed(ad: MaxAd?) {
    }
}
