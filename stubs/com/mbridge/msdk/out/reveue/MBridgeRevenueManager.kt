// Stand-in for the Mintegral SDK's revenue reporting: no report leaves the device; track keeps
// nothing.
package com.mbridge.msdk.out.reveue

import android.content.Context

open class MBridgeRevenueParamsEntity(val attributionPlatform: String, val attributionUid: String?)

class MBridgeRevenueParamsEntityForAdmob(platform: String, uid: String?) : MBridgeRevenueParamsEntity(platform, uid) {
    /**
     * Setters ignore their arguments here; the SDK puts them in the report.
     */
    fun setAdmobRevenueInfo(precisionType: Int, valueMicros: Long, currencyCode: String) {}
    fun setAdmobResponseInfo(responseInfo: String) {}
}

class MBridgeRevenueParamsEntityForMax(platform: String, uid: String?) : MBridgeRevenueParamsEntity(platform, uid) {
    fun setMaxAdInfo(adInfo: String, waterfall: String) {}
    fun setMaxRevenueInfo(precision: String, revenue: Double) {}
}

object MBridgeRevenueManager {
    fun track(context: Context?, params: MBridgeRevenueParamsEntity) {}
}
