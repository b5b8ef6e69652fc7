/*
 * ADUnit is both the configuration of one unit and the AdEventListener that its loader reports to.
 * The setters must fill source, style, placement and listener before load() runs. load picks a
 * loader from the two codes and passes itself in as the listener. loadSuccess keeps the Adobj, so
 * that later show, click, close, revenue and reward events can be forwarded to it, while load
 * results go to mListener.
 */
package com.xx.adsdk

import ads.applovin.BannerAdLoader
import ads.applovin.InterstitialAdLoader
import ads.applovin.NativeAdLoader
import ads.applovin.RewardedAdLoader
import ads.applovin.SplashAdLoader
import ads.mintegral.MintegralSplashAdLoader
import android.content.Context
import app.ads.admob.AdmobAppOpenAd
import app.ads.admob.AdmobBannerAd
import app.ads.admob.AdmobInterstitialAd
import app.ads.admob.AdmobNativeAd
import app.ads.admob.AdmobRewardedAd
import callbacks.AdCallbacks
import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue
import com.xx.adsdk.data.Adobj

/**
 * One ad unit of a position: load() picks the network loader by source and style, and the
 * loader's events come back here and go on to the loaded Adobj and to mListener.
 */
class ADUnit(val context: Context, val adId: String) : AdCallbacks.AdEventListener {

    interface IADUnitListener : IAdPosListener

    var mSource = 0
        private set
    var mStyle = 0
        private set
    var mPlacement = ""
        private set
    var vid = ""
        private set
    var advertisingLocation = ""
        private set
    var mListener: IADUnitListener? = null
        private set
    var useAdExpress = false
    /**
     * Set by loadSuccess; until then, ad events are dropped by the null-safe calls.
     */
    private var adObj: Adobj? = null

    fun setMSource(source: Int) { mSource = source }
    fun setMStyle(style: Int) { mStyle = style }
    fun setMPlacement(placement: String) { mPlacement = placement }
    fun setVid(vid: String) { this.vid = vid }
    fun setAdvertisingLocation(location: String) { advertisingLocation = location }
    fun setMListener(listener: IADUnitListener) { mListener = listener }

    fun load() {
        // The safe calls make a branch null when no loader matches the style, and a source with no
        // branch is null as well.
        val started = when (mSource) {
            AdSource.AD_DATA_SOURCE_ADMOB -> when (mStyle) {
                AdStyle.BANNER -> AdmobBannerAd(this)
                AdStyle.NATIVE -> AdmobNativeAd(this)
                AdStyle.FULL_SCREEN -> AdmobInterstitialAd(this)
                AdStyle.VIDEO -> AdmobRewardedAd(this)
                AdStyle.SPLASH -> AdmobAppOpenAd(this)
                else -> null
            }?.initAndLoad(this)
            AdSource.AD_DATA_SOURCE_APPLOVIN_M -> when (mStyle) {
                AdStyle.BANNER -> BannerAdLoader(this)
                AdStyle.NATIVE -> NativeAdLoader(this)
                AdStyle.FULL_SCREEN -> InterstitialAdLoader(this)
                AdStyle.VIDEO -> RewardedAdLoader(this)
                AdStyle.SPLASH -> SplashAdLoader(this)
                else -> null
            }?.load(this)
            // Mintegral is wired for splash only; any other style falls through to the failure
            // below.
            AdSource.AD_DATA_SOURCE_MINTEGRAL ->
                if (mStyle == AdStyle.SPLASH) MintegralSplashAdLoader(this).load(this) else null
            else -> null
        }
        // An unmatched source or style is reported as code -1 through the same path as a network
        // failure, so mListener hears about it.
        if (started == null) loadFaile(-1, "no loader for source $mSource style $mStyle")
    }

    override fun loadSuccess(adobj: Adobj?) {
        // Stored before forwarding, so an ad shown from inside the mListener callback already has
        // its events routed.
        adObj = adobj
        mListener?.loadSuccess(adobj)
    }

    /**
     * A failure does not touch adObj, so any earlier ad stays in place.
     */
    override fun loadFaile(code: Int, msg: String) {
        mListener?.loadFaile(code, msg)
    }

    /**
     * Ad events go only to the loaded Adobj and never to mListener.
     */
    override fun onShown() { adObj?.onAdShowed() }
    override fun onShowFailed() { adObj?.onAdShowFail() }
    override fun onClick() { adObj?.onAdClicked() }
    override fun onClose() { adObj?.onAdClosed() }
    /**
     * Both revenue forms, MAX's MaxAd and AdMob's AdValue, end in onPaidEvent overloads.
     */
    override fun onRevenue(ad: MaxAd) { adObj?.onPaidEvent(ad) }
    override fun onPaid(value: AdValue) { adObj?.onPaidEvent(value) }
    override fun onRewardCompleted() { adObj?.onVideoPlayFinish() }
    override fun onReward() { adObj?.onEarnedReward() }

    override fun toString(): String = "ADUnit(adId=$adId, source=$mSource, style=$mStyle, vid=$vid)"
}
