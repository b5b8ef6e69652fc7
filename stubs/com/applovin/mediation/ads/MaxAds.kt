// Stand-in for the AppLovin MAX ad formats (see MaxAd.kt in com.applovin.mediation).
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.standInMaxLoad
import com.applovin.mediation.standInMaxShow

/** A full-screen MAX ad: one load at a time, shown once loaded. */
open class MaxFullscreenAd internal constructor(private val adUnitId: String, private val format: String) {
    private var listener: MaxAdListener? = null
    private var loaded: MaxAd? = null

    internal fun listen(listener: MaxAdListener) { this.listener = listener }
    /**
     * Ignored, so onAdRevenuePaid never fires, whereas the MAX SDK calls it when an ad pays.
     */
    fun setRevenueListener(listener: MaxAdRevenueListener?) {}

    fun loadAd() {
        standInMaxLoad(adUnitId, format, { loaded = it; listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(adUnitId, it) })
    }

    fun showAd() {
        val ad = loaded ?: return
        loaded = null
        standInMaxShow(listener, ad)
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId, "INTER") {
    fun setListener(listener: MaxAdListener) = listen(listener)
}

class MaxAppOpenAd(adUnitId: String, context: Context) : MaxFullscreenAd(adUnitId, "APPOPEN") {
    fun setListener(listener: MaxAdListener) = listen(listener)
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId, "REWARDED") {
    fun setListener(listener: MaxRewardedAdListener) = listen(listener)

    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        /** One instance per ad unit. */
        @JvmStatic
        fun getInstance(adUnitId: String, activity: Activity) = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}

/** A MAX banner: after its load it holds one text that reads "Ad"; attaching it reports displayed. */
class MaxAdView(private val adUnitId: String, context: Context) : FrameLayout(context) {
    private var listener: MaxAdViewAdListener? = null
    private var loaded: MaxAd? = null

    fun setListener(listener: MaxAdViewAdListener) { this.listener = listener }
    /**
     * Ignored here as well, so no revenue is reported for banners.
     */
    fun setRevenueListener(listener: MaxAdRevenueListener?) {}

    fun loadAd() {
        standInMaxLoad(adUnitId, "BANNER", {
            loaded = it
            removeAllViews()
            addView(TextView(context).apply { text = "Ad" })
            listener?.onAdLoaded(it)
        }, { listener?.onAdLoadFailed(adUnitId, it) })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loaded?.let { listener?.onAdDisplayed(it) }
    }
}
