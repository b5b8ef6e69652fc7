/*
 * Translates AppLovin MAX interstitial callbacks into AdEventListener calls and logs each one.
 * InterstitialAdLoader creates it together with the MaxInterstitialAd it loads. On success, that
 * same ad object is wrapped in MlovinAdobj. Load failures go to loadFaile, and display, click and
 * hide go to onShown, onClick and onClose.
 */
package ads.applovin

import base64.Logger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.xx.adsdk.data.MlovinAdobj
import callbacks.AdCallbacks.AdEventListener

class InterstitialAdListener(private val listener: AdEventListener, private val loader: InterstitialAdLoader, private val ad: MaxInterstitialAd) : MaxAdListener {

    override fun onAdLoaded(ad: MaxAd?) {

        if (ad != null) {
            Logger.logDebugTagged("GP_ADSDK", "applovin Interstitial load success and ad.revenue=${ad.revenue}  ad.revenuePrecision=${ad.revenuePrecision}")
            // this.ad is the MaxInterstitialAd field. The plain name ad here means the callback's
            // MaxAd parameter, which shadows the field.
            listener.loadSuccess(MlovinAdobj(loader.adUnit, this.ad))
        } else {
            // A null MaxAd on the loaded callback is reported as failure code -3.
            listener.loadFaile(-3, "applovin Interstitial onAdLoaded 但是 ad is null ")
        }
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Interstitial onAdLoadFailed $adUnitId" + "_" + error?.code + "_" + error?.message)
        // If the error is null, the code falls back to -4 and the message to a fixed text.
        listener.loadFaile(error?.code ?: -4, error?.message ?: "applovin 加载插屏广告失败")
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Interstitial onAdDisplayFailed " + error?.message)
        listener.onShowFailed()
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Interstitial onAdDisplayed")
        listener.onShown()
    }

    override fun onAdHidden(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Interstitial onAdHidden")
        listener.onClose()
    }

    override fun onAdClicked(ad: MaxAd?) {
        Logger.logDebugTagged("GP_ADSDK", "applovin Interstitial onAdClicked")
        listener.onClick()
    }

}
