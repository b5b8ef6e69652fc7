/*
 * Base holder for one loaded ad of any network, paired with the ADUnit that requested it.
 * Subclasses such as AdmobAdobj keep the network's own object in `ad`. Network callbacks are
 * routed through the on* methods, which forward to adUnit.mListener; onAdClosed also clears `ad`,
 * so later show or fetch calls do nothing. onPaidEvent turns a paid-impression payload from AdMob
 * or AppLovin MAX into a single af_ad_impression event.
 */
package com.xx.adsdk.data

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue
import com.xx.adsdk.ADUnit
import com.xx.adsdk.AdEventReporter
import com.xx.adsdk.AdRevenueTracker
import com.xx.adsdk.AdSource
import com.xx.adsdk.AdStyle
import com.xx.wf.application.MainApplication
import base64.Logger
import config.AdSwitchConfig

import java.io.Serializable
import java.text.DecimalFormat
import java.util.Locale

open class Adobj(val adUnit: ADUnit, var ad: Any?) : Serializable {

    /**
     * Set when the ad is shown; in this class it is read only by toString.
     */
    private var startShowTime: Long = 0

    /**
     * Held as a string; in this class it is read only by getEcpm, the debug log and toString.
     */
    var mEcpm = "0"

    internal var mAdUnit = "1"

    /**
     * Rounds to six decimals by formatting and re-parsing, so 1.23456789 becomes 1.234568.
     */
    private fun formatDoube(d1: Double): Double {
        val df = DecimalFormat("#.000000")

        val format = df.format(d1)
        return format.toDouble()
    }

    val adId: String
        get() {
            return adUnit.adId.toString()
        }

    val source: Int
        get() {
            return adUnit.mSource
        }

    val style: Int
        get() {
            return adUnit.mStyle
        }

    fun getEcpm(): String {
        return mEcpm
    }

    val isExpressAd: Boolean
        get() {
            return adUnit.useAdExpress
        }

    /**
     * Open so subclasses can extend it. It stamps the show time, reports the show event with the
     * unit's id, vid and location, and then notifies the listener.
     */
    open fun onAdShowed() {
        startShowTime = System.currentTimeMillis()
        AdEventReporter.trackWithoutTime("f_ad_d", adUnit.adId, adUnit.vid, adUnit.advertisingLocation)

        Logger.logDebug("当前ad ecpm: $mEcpm # $mAdUnit")
        adUnit.mListener?.onShow(this)
    }

    fun onAdClosed() {
        System.currentTimeMillis()

        adUnit.mListener?.onClose(this)
        // Clearing the reference drops the network object, so the subclasses' null checks make
        // this instance inert after close.
        ad = null
    }

    fun onAdClicked() {
        adUnit.mListener?.onClick(this)
    }

    fun onAdShowFail() {
        adUnit.mListener?.onShowFail(this)
    }


    fun onAdTimeOver() {
        adUnit.mListener?.onAdTimeOver(this)
    }

    fun onAdTick(second: Int) {
        adUnit.mListener?.onAdTick(second)
    }

    fun onEarnedReward() {
        adUnit.mListener?.onEarnedReward(this)
    }

    fun onVideoPlayFinish() {
        adUnit.mListener?.onVideoPlayFinish(this@Adobj)
    }


    override fun toString(): String {
        return "AdObj(adPosition=$adUnit, ad=$ad, startShowTime=$startShowTime, mEcpm='$mEcpm', mAdUnit='$mAdUnit')"
    }


    /**
     * Accepts an untyped payload so one entry point serves both networks; a null or any other type
     * is ignored. Any exception while formatting or reporting is caught, so the caller never sees
     * it.
     */
    fun onPaidEvent(it: Any?) {
        try {
            if (it != null) {
                if (it is AdValue) {
                    val s = String.format(
                        "Paid event of value %d microcents in currency %s of precision %s%n occurred",
                        it.valueMicros, it.currencyCode, it.precisionType
                    )
                    Logger.logDebugTagged("GP_ADSDK", s)

                    // AdValue reports micros, so valueMicros 1234 becomes 0.001234 and the string
                    // "0.001234"; Locale.ENGLISH keeps the decimal point a dot.
                    val eCPMStr =
                        String.format(Locale.ENGLISH, "%.6f", it.valueMicros.toDouble() / 1000000)

                    AdSwitchConfig.trackEvent(
                        MainApplication.getAppContext(),
                        "af_ad_impression",
                        mutableMapOf<String, String>().apply {
                            put(
                                "af_currency",
                                if (it.currencyCode.isNullOrEmpty()) "USD" else it.currencyCode
                            )
                            put("af_revenue", eCPMStr)
                            put("af_adrev_ad_type", AdStyle.getAdStyleStr(style))
                            put("af_description", AdSource.getAdSourceStr(source))
                        }
                    )

                    Logger.logDebugTagged("GP_ADSDK", "trackAdmob before")


                    // Only AdmobAdobj can supply a ResponseInfo; a null one skips the AdMob
                    // tracker but the event above has already been sent.
                    if (this is AdmobAdobj) {
                        val responseInfo = this.getResponseInfo()
                        if (responseInfo != null) {
                            AdRevenueTracker.trackAdmob(responseInfo, it)
                        }
                    }
                } else if (it is MaxAd) {

                    // MaxAd.revenue is already a currency amount, so it is only formatted: 0.0025
                    // becomes "0.002500". The currency is always sent as USD on this path.
                    val eCPMStr =
                        String.format(
                            Locale.ENGLISH,
                            "%.6f",
                            it.revenue
                        )

                    val s =
                        "Paid event of value =$eCPMStr microcents and it.revenue=${it.revenue} it.revenuePrecision=${it.revenuePrecision}"
                    Logger.logDebugTagged("GP_ADSDK", s)

                    AdSwitchConfig.trackEvent(
                        MainApplication.getAppContext(),
                        "af_ad_impression",
                        mutableMapOf<String, String>().apply {
                            put("af_currency", "USD")
                            put("af_revenue", eCPMStr)
                            put("af_adrev_ad_type", AdStyle.getAdStyleStr(style))
                            put("af_description", AdSource.getAdSourceStr(source))
                        }
                    )

                    AdRevenueTracker.trackMax(it)
                }
            }
        } catch (e: Exception) {

        }
    }
}
