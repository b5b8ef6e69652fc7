/*
 * Requests an AdMob interstitial for the unit's id. On success the ad gets the paid listener and
 * the shared full-screen callback, and only then is it wrapped and reported, so every later show
 * event reaches the loader's listener.
 */
package app.ads.admob

import callbacks.AdCallbacks.AdEventListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.xx.adsdk.ADUnit
import com.xx.adsdk.data.AdmobAdobj

class AdmobInterstitialAd(adUnit: ADUnit) : AdmobAdBase(adUnit) {
    override fun loadAd(listener: AdEventListener) {
        super.loadAd(listener)
        InterstitialAd.load(adUnit.context, adUnit.adId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                // Callbacks are attached before loadSuccess, so they are in place even if the ad
                // is shown from inside that call.
                ad.setOnPaidEventListener(paidListener())
                ad.setFullScreenContentCallback(fullScreenCallback())
                listener.loadSuccess(AdmobAdobj(adUnit, ad))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                listener.loadFaile(error.code, "admob 插屏广告加载失败->" + error.message)
            }
        })
    }
}
