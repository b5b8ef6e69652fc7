package adlistener

import ads.AdDisplay

/**
 * AdListener2 with empty bodies. A failure passes onAdFailed, onAdLoadFailed and onLoadFailed in
 * turn, so callers may override any of them.
 */
open class AdLoadListener : AdListener2<AdDisplay> {
    override fun onAdLoaded(ad: AdDisplay) {}
    override fun onAdFailed(errorCode: Int) = onAdLoadFailed(errorCode)
    open fun onAdLoadFailed(errorCode: Int) = onLoadFailed(errorCode)
    open fun onLoadFailed(errorCode: Int) {}
}
