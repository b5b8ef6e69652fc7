/*
 * Groups the listener interface that network loaders report to and the small base that remembers
 * it. AdBase.initAndLoad must run before getAdListener returns anything other than null.
 */
package callbacks

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue
import com.xx.adsdk.data.Adobj

object AdCallbacks {

    /**
     * What a network loader reports for one ad unit: the load result, then the loaded ad's events.
     */
    interface AdEventListener {
        fun loadSuccess(adobj: Adobj?)
        fun loadFaile(code: Int, msg: String)
        fun onShown()
        fun onShowFailed()
        fun onClick()
        fun onClose()
        fun onRevenue(ad: MaxAd)
        fun onPaid(value: AdValue)
        fun onRewardCompleted()
        fun onReward()
    }

    /**
     * Base of the AdMob loaders: keeps the listener of the running load.
     */
    open class AdBase {
        /**
         * Null until initAndLoad runs. Each call replaces the previous listener, so events read
         * through getAdListener go only to the latest load's listener.
         */
        private var adListener: AdEventListener? = null

        fun getAdListener(): AdEventListener? = adListener

        open fun initAndLoad(listener: AdEventListener) {
            adListener = listener
        }
    }
}
