// Stand-in for the AppLovin MAX native ads (see MaxAd.kt in com.applovin.mediation): the rendered
// ad is a plain view whose title reads "Ad".
package com.applovin.mediation.nativeAds

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.standInMaxLoad

class MaxNativeAdView(context: Context) : LinearLayout(context) {
    val mainView: View? = this
    val titleTextView = TextView(context).apply { text = "Ad" }
    val advertiserTextView = TextView(context)
    val bodyTextView = TextView(context)
    val callToActionButton = Button(context)

    init {
        orientation = VERTICAL
        addView(titleTextView)
        addView(advertiserTextView)
        addView(bodyTextView)
        addView(callToActionButton)
    }
}

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd?) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
}

class MaxNativeAdLoader(private val adUnitId: String, private val context: Context) {
    private var listener: MaxNativeAdListener? = null

    fun setNativeAdListener(listener: MaxNativeAdListener) { this.listener = listener }
    /**
     * Ignored, so onAdRevenuePaid never fires, unlike in the MAX SDK.
     */
    fun setRevenueListener(listener: MaxAdRevenueListener?) {}
    /**
     * Does nothing here, whereas the MAX SDK frees the native ad's resources.
     */
    fun destroy(ad: MaxAd) {}

    fun loadAd() {
        standInMaxLoad(adUnitId, "NATIVE", { listener?.onNativeAdLoaded(MaxNativeAdView(context), it) },
            { listener?.onNativeAdLoadFailed(adUnitId, it) })
    }
}
