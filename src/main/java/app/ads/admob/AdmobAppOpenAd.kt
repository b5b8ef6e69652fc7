/*
 * Loads an AdMob app-open ad for the unit's context and ad id and reports the result to the
 * listener. initAndLoad reaches loadAd through AdmobAdBase once SDK initialization has completed.
 * The request goes through AppOpenAdCallbacks, whose shared callback forwards to the two lambdas
 * registered here. On success, the ad's events are wired and the ad is wrapped in an AdmobAdobj.
 * On failure, loadFaile gets the error code, or 0 when the error is null, plus a message.
 */
package app.ads.admob

import callbacks.AdCallbacks.AdEventListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.xx.adsdk.ADUnit
import com.xx.adsdk.data.AdmobAdobj

class AdmobAppOpenAd(adUnit: ADUnit) : AdmobAdBase(adUnit) {
    public override fun initAndLoad(listener: AdEventListener) {
        super.initAndLoad(listener)
    }

    public override fun loadAd(listener: AdEventListener) {
        super.loadAd(listener)
        // The HTTP timeout is 30000 ms, that is 30 seconds, for this ad request.
        AppOpenAd.load(
            adUnit.context,
            adUnit.adId,
            AdManagerAdRequest.Builder().setHttpTimeoutMillis(30000).build(),
            AppOpenAdCallbacks.createLoadCallback(
                { appOpenAd: AppOpenAd? ->
                    val admobAdobj = if (appOpenAd != null) {
                        // Event hooks are attached before the ad reaches the listener, so paid,
                        // click, shown, show-failed and close events from a later show are
                        // forwarded, and are dropped whenever getAdListener() returns null.
                        appOpenAd.setOnPaidEventListener(OnPaidEventListener { value: AdValue ->
                            getAdListener()?.onPaid(value)
                        })
                        appOpenAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdClicked() {
                                getAdListener()?.onClick()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                getAdListener()?.onClose()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                getAdListener()?.onShowFailed()
                            }

                            override fun onAdImpression() {
                            }

                            override fun onAdShowedFullScreenContent() {
                                getAdListener()?.onShown()
                            }

                        })
                        AdmobAdobj(adUnit, appOpenAd)
                    } else {
                        null
                    }
                    // A null ad still takes the success path, passing null instead of an
                    // AdmobAdobj.
                    listener.loadSuccess(admobAdobj)
                },
                { loadAdError: LoadAdError? ->
                    listener.loadFaile(loadAdError?.code ?: 0, "admob 开屏广告加载失败->" + loadAdError?.message)
                })
        )
    }
}
