package com.xx.adsdk.data

import android.view.View

import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.xx.adsdk.ADUnit

/**
 * Holds an AppLovin MAX ad in the base `ad` field. Banners and native ads come back as
 * already-built views, and interstitial, rewarded and app-open ads are shown directly. After
 * onAdClosed clears `ad`, every method returns null or does nothing.
 */
class MlovinAdobj : Adobj {

    constructor(
        adUnit: ADUnit, ad: Any
    ) : super(adUnit, ad)

    /**
     * Returns null when `ad` is null and throws IllegalStateException for anything other than a
     * MaxAdView.
     */
    fun fetchBanner(): View? {
        return ad?.let {
            when (it) {
                is MaxAdView -> it
                else -> {
                    throw IllegalStateException("Check failed.")
                }
            }
        }
    }


    /**
     * Returns the stored MaxNativeAdView as is, with no rendering here, unlike the AdMob variant.
     */
    fun fetchNative(): MaxNativeAdView? {
        return ad?.let {
            when (it) {
                is MaxNativeAdView -> {
                    it
                }
                else -> {
                    throw IllegalStateException("Check failed.")
                }
            }
        }
    }


    /**
     * Needs no Activity, unlike the AdMob show. A banner or native object falls through to the
     * empty branch.
     */
    fun show() {
        ad?.let {
            when (it) {
                is MaxInterstitialAd -> {
                    it.showAd()
                }
                is MaxRewardedAd -> {
                    it.showAd()
                }
                is MaxAppOpenAd -> {
                    it.showAd()
                }
                else -> {
                }
            }
        }
    }
}
