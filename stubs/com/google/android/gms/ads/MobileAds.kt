// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad server is reached. A
// load answers at once on the main thread (posted when asked from another thread): "loaded", or
// "failed" while a test has set MobileAds.standInFailLoads; a full-screen show posts shown, then the
// reward of a rewarded ad (none while a test has set MobileAds.standInSkipReward: the user closed the
// video early), then dismissed; banner and native ads are plain views that read "Ad".
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd

object MobileAds {
    /** Set by a test to make every following load fail. */
    @JvmStatic
    var standInFailLoads = false

    /** Set by a test to close every following rewarded video before its reward. */
    @JvmStatic
    var standInSkipReward = false

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Reports an empty adapter map, whereas the Google Mobile Ads SDK lists a status for each
        // adapter.
        onMain { listener.onInitializationComplete(InitializationStatus(emptyMap())) }
    }
}

/** Runs block now on the main thread, or posts it there from another thread. */
internal fun onMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}

/** Answers a load on the main thread. */
internal fun standInLoad(onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
    val fail = MobileAds.standInFailLoads
    onMain {
        if (fail) onFailed(LoadAdError(3, "No fill (stand-in)")) else onLoaded()
    }
}

/** Posts shown, the reward (if any), then dismissed. */
internal fun standInShow(callback: FullScreenContentCallback?, reward: (() -> Unit)? = null) {
    Handler(Looper.getMainLooper()).post {
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        if (!MobileAds.standInSkipReward) reward?.invoke()
        callback?.onAdDismissedFullScreenContent()
    }
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

class ResponseInfo(val responseId: String) {
    override fun toString() = "ResponseInfo(responseId=$responseId)"
}

open class AdRequest {
    open class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: com.google.android.gms.ads.rewarded.RewardItem)
}

class VideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    /**
     * Always false, so no video lifecycle callback ever runs; the SDK returns true for ads with
     * video.
     */
    fun hasVideoContent() = false

    abstract class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}

class MediaContent {
    val videoController: VideoController? = VideoController()
}

/** A banner: after its load it holds one text that reads "Ad"; attaching it counts one impression. */
class AdView(context: Context) : FrameLayout(context) {
    private var adListener: AdListener? = null
    private var impressed = false
    var responseInfo: ResponseInfo? = null
        private set

    /**
     * Size and ad unit id are both ignored, so a load works without them. The Google Mobile Ads
     * AdView throws if either is unset at loadAd.
     */
    fun setAdSize(size: AdSize) {}
    fun setAdUnitId(id: String) {}
    fun setAdListener(listener: AdListener) { adListener = listener }
    /**
     * Ignored, so onPaidEvent never fires, whereas the SDK calls it with the ad's AdValue when it
     * earns.
     */
    fun setOnPaidEventListener(listener: OnPaidEventListener?) {}

    fun loadAd(request: AdRequest) {
        standInLoad({
            responseInfo = ResponseInfo("stand-in")
            removeAllViews()
            addView(TextView(context).apply { text = "Ad" })
            adListener?.onAdLoaded()
        }, { adListener?.onAdFailedToLoad(it) })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (responseInfo != null && !impressed) {
            impressed = true
            adListener?.onAdImpression()
        }
    }
}

class AdLoader private constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest) {
        standInLoad({ builder.nativeListener?.onNativeAdLoaded(NativeAd()) }, { builder.adListener?.onAdFailedToLoad(it) })
    }

    class Builder(context: Context, adUnitId: String) {
        internal var nativeListener: NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun build() = AdLoader(this)
    }
}
