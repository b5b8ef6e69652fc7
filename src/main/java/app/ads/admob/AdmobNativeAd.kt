/*
 * Builds an AdMob AdLoader for native ads. Each delivered NativeAd gets the paid listener and is
 * reported as loaded. Failure, impression and click events come from the loader's AdListener
 * instead of a FullScreenContentCallback, which is used only by the full-screen formats.
 */
package app.ads.admob

import callbacks.AdCallbacks.AdEventListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.xx.adsdk.ADUnit
import com.xx.adsdk.data.AdmobAdobj

/**
 * The NativeAd is handed over as loaded; AdmobAdobj.fetchNative renders it.
 */
class AdmobNativeAd(adUnit: ADUnit) : AdmobAdBase(adUnit) {
    override fun loadAd(listener: AdEventListener) {
        super.loadAd(listener)
        AdLoader.Builder(adUnit.context, adUnit.adId)
            .forNativeAd { nativeAd ->
                nativeAd.setOnPaidEventListener(paidListener())
                listener.loadSuccess(AdmobAdobj(adUnit, nativeAd))
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // The error code passes through unchanged, with a fixed prefix plus the SDK
                    // message.
                    listener.loadFaile(error.code, "admob native 加载失败->" + error.message)
                }

                override fun onAdImpression() {
                    listener.onShown()
                }

                override fun onAdClicked() {
                    listener.onClick()
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
