/*
 * Base for AdMob ad types: initAndLoad calls the parent's initAndLoad, initializes the Mobile Ads
 * SDK unless AdmobInitializer says it is done, and then calls loadAd, either right away or from
 * the completion callback. Subclasses override loadAd and call super, which logs the ad's style,
 * before requesting their ad.
 */
package app.ads.admob

import callbacks.AdCallbacks.AdBase
import callbacks.AdCallbacks.AdEventListener
import base64.Logger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.xx.adsdk.ADUnit

abstract class AdmobAdBase(val adUnit: ADUnit) : AdBase() {
    private val adUnitIdA = "YOUR_AD_UNIT_ID_1"
    private val adUnitIdB = "YOUR_AD_UNIT_ID_2"
    private val adUnitIdC = "YOUR_AD_UNIT_ID_3"
    private val adUnitIdD = "YOUR_AD_UNIT_ID_4"
    private val adUnitIdE = "YOUR_AD_UNIT_ID_5"

    override fun initAndLoad(listener: AdEventListener) {
        super.initAndLoad(listener)
        try {
            // isInitialized turns true only when the SDK reports completion, so a call made while
            // initialization is still running calls initialize again and replaces the pending
            // callback.
            if (!AdmobInitializer.isInitialized) {
                MobileAds.initialize(adUnit.context, AdmobInitializer.createInitListener { status: InitializationStatus? ->
                    Logger.logDebugTagged("GP_ADSDK", "MobileAds.initialize done and status $status")
                    this.loadAd(listener)
                })
            } else {
                this.loadAd(listener)
            }
        } catch (e: Exception) {
        }
    }

    open fun loadAd(listener: AdEventListener) {
        Logger.logDebugTagged("GP_ADSDK", "start load Admob AD : " + adUnit.mStyle)
    }
}
