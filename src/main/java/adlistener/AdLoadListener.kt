/*
 * No-op AdRequestListener for AdDisplay loads; subclasses override only the result they care
 * about.
 */
package adlistener

import ads.AdDisplay

/**
 * AdRequestListener with empty bodies, so callers override only what they need.
 */
open class AdLoadListener : AdRequestListener<AdDisplay> {
    override fun onAdLoaded(ad: AdDisplay) {}
    override fun onAdFailed(errorCode: Int) {}
}
