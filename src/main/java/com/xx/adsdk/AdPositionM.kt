/*
 * Holds an ordered list of ad units for one placement and loads them as a fallback chain. The JSON
 * unit list becomes ADUnit objects at construction; loadAd asks the interceptor once, then units
 * are polled from the head one at a time, each given this position's mVid, location and a listener
 * that forwards events to mListener. A failure or a null ad moves on to the next unit, and an
 * emptied list ends in loadFaile(-1).
 */
package com.xx.adsdk

import android.app.Activity
import android.content.Context
import base64.Logger
import com.xx.adsdk.data.Adobj
import com.xx.wf.ads.controller.SplashAdKeys
import java.io.Serializable
import java.util.LinkedList
import org.json.JSONArray

open class AdPositionM(context: Context, adUnits: String) : Serializable {
    var mAdvertisingLocation = ""
    var mVid = ""
    var mListener: IAdPosListener? = null
    var mAdIntercept: AdIntercept = AdIntercept.DefaultAdIntercept()
    var ads: LinkedList<ADUnit> = LinkedList()

    companion object {
        fun createSplash(activity: Activity): AdPositionM {
            return AdPositionM(activity, SplashAdKeys.getSplashAdlist()).apply {
                mVid = "SPLASH"
            }
        }

        fun createNative(activity: Activity): AdPositionM {
            return createNativeAt(activity, "native_wifi")
        }

        fun createNativeAt(activity: Activity, adLocation: String): AdPositionM {
            return AdPositionM(activity, SplashAdKeys.getNativeAdlist()).apply {
                mVid = "NATIVE"
                mAdvertisingLocation = adLocation
            }
        }

        fun createVideo(activity: Activity, adLocation: String): AdPositionM {
            return AdPositionM(activity, SplashAdKeys.getRVideoAdlist()).apply {
                mVid = "VIDEO"
                mAdvertisingLocation = adLocation
            }
        }

        fun createVideo0(activity: Activity, adLocation: String): AdPositionM {
            return AdPositionM(activity, SplashAdKeys.getRVideoAdlist0()).apply {
                mVid = "VIDEO_0"
                mAdvertisingLocation = adLocation
            }
        }
    }

    init {
        // adUnits must be a JSON array of objects; malformed text or a non-object element makes
        // parsing throw, so construction fails.
        val jsonArray = JSONArray(adUnits)
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            ads.add(
                ADUnit(context, obj.optString("id"))
                    .apply {
                        // Missing fields fall back to optInt's 0 and optString's empty string
                        // instead of failing.
                        setMSource(obj.optInt("source"))
                        setMStyle(obj.optInt("style"))
                        setMPlacement(obj.optString("placement"))
                    }
            )
        }
    }

    // Loads the ad units one after another, falling back to the next unit whenever a load fails.
    private fun checkAndLoadNext() {
        if (ads.isNotEmpty()) {
            // poll removes the unit, so each unit is tried at most once per instance; after a
            // success the remaining units stay queued and a later loadAd call starts from them.
            ads.poll()?.also { ad ->
                Logger.logDebugTagged("GP_ADSDK", "广告源列表 ${ads.size} 加载广告 $ad")
                ad.setVid(mVid)
                ad.setAdvertisingLocation(mAdvertisingLocation)
                // Taken just before this unit's load, so the reported time covers this unit only,
                // not earlier fallbacks.
                var adStartTime: Long = System.currentTimeMillis()
                ad.setMListener(object : ADUnit.IADUnitListener {
                    override fun loadSuccess(adObj: Adobj?) {
                        // A success callback without an ad is handled like a failure and moves on
                        // to the next unit.
                        if (adObj == null) {
                            Logger.logDebugTagged("GP_ADSDK", "adObj == null，启动备用广告源")
                            checkAndLoadNext()
                        } else {
                            Logger.logDebugTagged("GP_ADSDK", "加载成功")
                            val time = System.currentTimeMillis() - adStartTime
                            // Elapsed time is in milliseconds here; track reports it in whole
                            // seconds and drops the field when it is zero.
                            AdEventReporter.track("f_ad_f", ad.adId, mVid, time, mAdvertisingLocation)
                            mListener?.loadSuccess(adObj)
                        }
                    }

                    override fun loadFaile(errCode: Int, message: String?) {
                        Logger.logDebugTagged("GP_ADSDK", "加载失败，启动备用广告源 errcode $errCode message: $message")
                        // Recursion through the callback walks the list until a unit succeeds or
                        // the list is empty.
                        checkAndLoadNext()
                    }

                    override fun onShow(adObj: Adobj?) {
                        // Display and reward events pass straight through; with no mListener set
                        // they are dropped.
                        mListener?.onShow(adObj)
                    }

                    override fun onVideoPlayFinish(adObj: Adobj?) {
                        mListener?.onVideoPlayFinish(adObj)
                    }

                    override fun onClose(adObj: Adobj?) {
                        mListener?.onClose(adObj)
                    }

                    override fun onClick(adObj: Adobj?) {
                        mListener?.onClick(adObj)
                    }

                    override fun onShowFail(adObj: Adobj?) {
                        mListener?.onShowFail(adObj)
                    }

                    override fun onEarnedReward(adObj: Adobj?) {
                        mListener?.onEarnedReward(adObj)
                    }

                    override fun onAdTick(tick: Int) {
                        mListener?.onAdTick(tick)
                    }

                    override fun onAdTimeOver(adObj: Adobj?) {
                        mListener?.onAdTimeOver(adObj)
                    }
                })
                ad.load()
            }
        } else {
            Logger.logDebugTagged("GP_ADSDK", "广告加载失败，广告源列表空了")
            // Code -1 is also used when the interceptor rejects, so callers can tell the two apart
            // only by message.
            mListener?.loadFaile(-1, "广告加载失败，广告源列表空了")
        }
    }

    fun loadAd() {
        // The interceptor runs once per loadAd call, not per fallback unit, so with the default
        // interceptor a rewarded video call raises the counter by one however many units it tries.
        if (mAdIntercept.allowsLoad(this)) {
            checkAndLoadNext()
        } else {
            mListener?.loadFaile(-1, "广告加载失败，拦截器拦截了广告请求")
        }
    }


}
