package adlistener

import ads.AdDisplay

/**
 * AdRequestListener with empty bodies. A failure passes onAdFailed, onAdLoadFailed and
 * onLoadFailed in turn, so callers may override any of them.
 */
open class AdLoadListener : AdRequestListener<AdDisplay> {
    override fun onAdLoaded(ad: AdDisplay) {}
    override fun onAdFailed(errorCode: Int) = onAdLoadFailed(errorCode)
    open fun onAdLoadFailed(errorCode: Int) = onLoadFailed(errorCode)
    open fun onLoadFailed(errorCode: Int) {}
}
