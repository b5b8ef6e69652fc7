/*
 * Forwards AppLovin MAX app-open ad callbacks to AdEventListener and logs each one under GP_ADSDK.
 * SplashAdLoader builds it with the MaxAppOpenAd being loaded. On success, that object is wrapped
 * in MlovinAdobj with the loader's adUnit; it is reached through this.ad because the callback
 * parameter shadows it. The class implements MaxAdViewAdListener, so it has expand and collapse
 * hooks, but they do nothing.
 */
package ads.applovin

import base64.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.xx.adsdk.data.MlovinAdobj
import callbacks.AdCallbacks.AdEventListener

class SplashAdListener(private val listener: AdEventListener, private val loader: SplashAdLoader, private val ad: MaxAppOpenAd) : MaxAdViewAdListener {

    override fun onAdLoaded(ad: MaxAd?) {

        if (ad != null) {
            Logger.logDebugTagged("GP_ADSDK", "applovin Splash load success $ad and ad.revenue=${ad.revenue}  ad.revenuePrecision=${ad.revenuePrecision}")
            listener.loadSuccess(MlovinAdobj(loader.adUnit, this.ad))
        } else {
            Logger.logDebugTagged("GP_ADSDK", "applovin Splash load fail applovin banner onAdLoaded 但是 ad is null")
            // A null MaxAd on load is turned into failure code -3.
            listener.loadFaile(-3, "applovin Splash onAdLoaded 但是 ad is null ")
        }
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Splash onAdLoadFailed $adUnitId" + "_" + error?.code + "_" + error?.message)
        // If the error is null, the code falls back to -4 and the message to a fixed text.
        listener.loadFaile(error?.code ?: -4, error?.message ?: "applovin 加载splash 失败")
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Splash onAdDisplayed")
        listener.onShown()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Splash onAdDisplayFailed " + error?.message)
        // The MaxError is only logged here; the listener gets no code or message.
        listener.onShowFailed()
    }

    override fun onAdClicked(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Splash onAdClicked")
        listener.onClick()
    }

    override fun onAdHidden(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Splash onAdHidden")
        listener.onClose()
    }

    override fun onAdExpanded(ad: MaxAd?) {
    }

    override fun onAdCollapsed(ad: MaxAd?) {
    }
}
