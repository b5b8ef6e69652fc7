// Stand-in for the Google Mobile Ads SDK's Ad Manager request.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest : AdRequest() {
    class Builder {
        /**
         * The timeout is ignored here, whereas the Google Mobile Ads builder applies it to the ad
         * request.
         */
        fun setHttpTimeoutMillis(millis: Int) = this
        fun build() = AdManagerAdRequest()
    }
}
