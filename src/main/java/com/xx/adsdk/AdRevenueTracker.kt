/*
 * Reports ad revenue from AdMob and AppLovin MAX to the Mintegral revenue manager, tagged with the
 * AppsFlyer UID. Each method builds a fresh parameter entity, fills it from that network's revenue
 * object and hands it to MBridgeRevenueManager.track.
 */
package com.xx.adsdk

import base64.Logger
import com.applovin.mediation.MaxAd
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForAdmob
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForMax
import com.xx.wf.application.MainApplication

object AdRevenueTracker {

    /**
     * Read once when the object is first accessed, so MainApplication.app must be set by then; all
     * later calls reuse the same value.
     */
    private val appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(
        MainApplication.app
    )

    fun trackAdmob(responseInfo: ResponseInfo, adValue: AdValue) {
        Logger.logDebugTagged("GP_ADSDK", "trackAdmob do")
        val mBridgeAdmobRevenueParamsEntity = MBridgeRevenueParamsEntityForAdmob(
            "AppsFlyer",
            appsFlyerUid
        )
        // The value is passed in micros along with its precision type and currency code as AdValue
        // reports them.
        mBridgeAdmobRevenueParamsEntity.setAdmobRevenueInfo(
            adValue.precisionType,
            adValue.valueMicros,
            adValue.currencyCode
        )
        mBridgeAdmobRevenueParamsEntity.setAdmobResponseInfo(responseInfo.toString())
        MBridgeRevenueManager.track(
            MainApplication.app,
            mBridgeAdmobRevenueParamsEntity
        )
    }

    fun trackMax(maxAd: MaxAd) {
        Logger.logDebugTagged("GP_ADSDK", "trackMax do")

        val mBridgeMaxRevenueParamsEntity = MBridgeRevenueParamsEntityForMax(
            "AppsFlyer",
            appsFlyerUid
        )
        // The ad and its waterfall are sent as their string forms.
        mBridgeMaxRevenueParamsEntity.setMaxAdInfo(
            maxAd.toString(),
            maxAd.waterfall.toString()
        )
        mBridgeMaxRevenueParamsEntity.setMaxRevenueInfo(
            maxAd.revenuePrecision,
            maxAd.revenue
        )
        // Both revenue paths use the application context.
        MBridgeRevenueManager.track(
            MainApplication.app,
            mBridgeMaxRevenueParamsEntity
        )
    }
}
