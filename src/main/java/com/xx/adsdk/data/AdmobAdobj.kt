/*
 * Wraps an ad loaded through the Google Mobile Ads SDK and turns it into something the app can
 * display. The base Adobj holds the loaded object in `ad`. Banners and native ads come back as
 * Views for the caller to place: a native ad is first bound into an inflated NativeAdView.
 * App-open, interstitial and rewarded ads are presented by show. getResponseInfo hands the ad's
 * ResponseInfo to Adobj.onPaidEvent for revenue tracking, so it must cover every format this class
 * can hold.
 */
package com.xx.adsdk.data

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.wifispeed.check.R
import com.xx.adsdk.ADUnit

class AdmobAdobj : Adobj {

    constructor(
        adUnit: ADUnit, ad: Any
    ) : super(adUnit, ad)

    /**
     * Returns null when `ad` is null, which is also the case after onAdClosed has cleared it. Any
     * non-banner object throws IllegalStateException, so call this only on a unit configured as a
     * banner.
     */
    fun fetchBanner(): AdView? {
        return ad?.let {
            when (it) {
                is AdView -> it
                else -> {
                    throw IllegalStateException("Check failed.")
                }
            }
        }
    }

    /**
     * A NativeAd is rendered into a new view on every call, so each call returns a different View.
     * The trailing `?: return null` only fires when `ad` is null, because renderNative never
     * returns null. A non-native object throws IllegalStateException.
     */
    fun fetchNative(activity: Activity): View? {
        return ad?.let {
            when (it) {
                is NativeAd -> {
                    renderNative(activity, it)

                }
                else -> {
                    throw IllegalStateException("Check failed.")
                }
            }
        } ?: return null

    }

    /**
     * Returns null for any type outside the five listed formats, and onPaidEvent then skips the
     * AdMob revenue tracker.
     */
    internal fun getResponseInfo(): ResponseInfo? {
        return when (ad) {
            is AdView -> (ad as AdView).responseInfo
            is NativeAd -> (ad as NativeAd).responseInfo
            is AppOpenAd -> (ad as AppOpenAd).responseInfo
            is InterstitialAd -> (ad as InterstitialAd).responseInfo
            is RewardedAd -> (ad as RewardedAd).responseInfo
            else -> null
        }
    }

    /**
     * Binds every asset of the NativeAd into the admob_ad_unified layout and returns the root
     * NativeAdView. The casts assume the layout's ids hold the widget types used here; the
     * headline must be a TextView, for example, or a ClassCastException is thrown.
     */
    private fun renderNative(
        activity: Activity,
        it: NativeAd
    ): View {
        // Inflated with a null parent, so the returned view has no layout params from a container
        // and the caller must add it to one.
        val nativeAdView =
            activity.getLayoutInflater()
                .inflate(R.layout.admob_ad_unified, null) as NativeAdView
        // Set the media view.
        nativeAdView.mediaView = nativeAdView.findViewById<MediaView>(R.id.ad_media)


        // Set other ad assets.
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)

        // Each asset view is registered on the NativeAdView before setNativeAd is called further
        // down. That lets the SDK attach the ad to those views.
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
        nativeAdView.priceView = nativeAdView.findViewById(R.id.ad_price)
        nativeAdView.starRatingView = nativeAdView.findViewById(R.id.ad_stars)
        nativeAdView.storeView = nativeAdView.findViewById(R.id.ad_store)
        nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)


        // The headline is guaranteed to be in every NativeAd.
        (nativeAdView.headlineView as TextView).text = it.headline

        // A null mediaContent leaves the MediaView empty instead of failing.
        val mediaContent = it.mediaContent
        if (mediaContent != null) {
            nativeAdView.mediaView?.setMediaContent(mediaContent)
        }
        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.

        if (it.body == null) {
            // INVISIBLE keeps the view's space in the layout, so a missing body, call to action,
            // price, store, rating or advertiser does not shift the other assets.
            nativeAdView.bodyView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.bodyView?.visibility = View.VISIBLE
            (nativeAdView.bodyView as TextView).text = it.body
        }

        if (it.callToAction == null) {
            nativeAdView.callToActionView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.callToActionView?.visibility = View.VISIBLE
            (nativeAdView.callToActionView as Button).text = it.callToAction
        }

        if (it.icon == null) {
            // Unlike the other optional assets, a missing icon uses GONE, which removes its space
            // from the layout.
            nativeAdView.iconView?.visibility = View.GONE
        } else {
            (nativeAdView.iconView as ImageView).setImageDrawable(
                it.icon?.drawable
            )
            nativeAdView.iconView?.visibility = View.VISIBLE
        }

        if (it.price == null) {
            nativeAdView.priceView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.priceView?.visibility = View.VISIBLE
            (nativeAdView.priceView as TextView).text = it.price
        }

        if (it.store == null) {
            nativeAdView.storeView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.storeView?.visibility = View.VISIBLE
            (nativeAdView.storeView as TextView).text = it.store
        }

        // starRating is a nullable Double, which RatingBar takes as a Float, so a rating of 4.5 is
        // shown as 4.5f.
        if (it.starRating == null) {
            nativeAdView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (nativeAdView.starRatingView as RatingBar).rating = (it.starRating!!).toFloat()
            nativeAdView.starRatingView?.visibility = View.VISIBLE
        }

        if (it.advertiser == null) {
            nativeAdView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (nativeAdView.advertiserView as TextView).text = it.advertiser
            nativeAdView.advertiserView?.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        nativeAdView.setNativeAd(it)

        // Get the video controller for the ad, if there is media content.
        val vc = it.mediaContent?.videoController

        // The callback is attached only when the media actually carries video; a still-image
        // native ad skips it.
        if (vc != null && vc.hasVideoContent()) {

            // Pass a VideoLifecycleCallbacks object to the VideoController, which calls it
            // when events occur in the video lifecycle.
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }

        // The background drawable is applied after binding and replaces any background the
        // inflated layout set.
        nativeAdView.background =
            activity.getResources().getDrawable(R.drawable.shape_ad_bg)

        return nativeAdView
    }

    /**
     * Presents full-screen formats only. A null `ad` or a banner or native object does nothing,
     * with no error.
     */
    fun show(activity: Activity) {
        ad?.let {
            when (it) {
                is AppOpenAd -> {
                    it.show(activity)
                }
                is InterstitialAd -> {
                    it.show(activity)
                }
                is RewardedAd -> {
                    // The reward lambda ignores the RewardItem and forwards to onEarnedReward,
                    // which notifies the ad unit's listener.
                    it.show(
                        activity,
                        { rewardItem -> // Handle the reward.
                            onEarnedReward()
                        })
                }
            }
        }
    }
}
