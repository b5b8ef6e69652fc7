/*
 * Builds a standard-size AdMob AdView for the unit's id and attaches an AdListener that reports
 * load success or failure, impressions and clicks to the given listener, then requests an ad.
 * Success hands over the loaded AdView itself, wrapped in an AdmobAdobj.
 */
package app.ads.admob

import callbacks.AdCallbacks.AdEventListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.xx.adsdk.ADUnit
import com.xx.adsdk.data.AdmobAdobj

class AdmobBannerAd(adUnit: ADUnit) : AdmobAdBase(adUnit) {
    override fun loadAd(listener: AdEventListener) {
        super.loadAd(listener)
        val adView = AdView(adUnit.context)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(adUnit.adId)
        // Paid events are looked up through getAdListener() when they arrive; they are not taken
        // from the listener parameter.
        adView.setOnPaidEventListener(paidListener())
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                listener.loadSuccess(AdmobAdobj(adUnit, adView))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // AdMob's error code is forwarded unchanged, with a fixed text plus the SDK
                // message.
                listener.loadFaile(error.code, "admob banner 加载失败->" + error.message)
            }

            override fun onAdImpression() {
                listener.onShown()
            }

            override fun onAdClicked() {
                listener.onClick()
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }
}
