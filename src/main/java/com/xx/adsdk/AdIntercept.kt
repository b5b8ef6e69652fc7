/*
 * Decides whether an ad position may start loading. The default interceptor first needs a network,
 * then picks a rule by the position's mVid: the interstitial values also need AdSwitchConfig
 * enabled, the rewarded video values share a per-date counter in preferences, and any other value
 * is allowed.
 */
package com.xx.adsdk

import config.AdSwitchConfig
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.DeviceInfoUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.wifi.WifiUtil

interface AdIntercept {

    open class DefaultAdIntercept : AdIntercept {
        override fun allowsLoad(adPositionM: AdPositionM): Boolean {

            // With no network every position is rejected, whatever its mVid.
            return if (WifiUtil.isNetworkAvailable(MainApplication.getAppContext())) {
                when {
                    adPositionM.mVid == "INTERSTITAL" || adPositionM.mVid == "INTERSTITAL_0" -> {
                        AdSwitchConfig.isEnabled() && WifiUtil.isNetworkAvailable(MainApplication.getAppContext())
                    }
                    adPositionM.mVid == "VIDEO" || adPositionM.mVid == "VIDEO_0" -> {
                        // Rewarded video loads are counted under a date-based key and capped at 70
                        val SHOW_REAWARD_COUNT_KEY =
                            "KEY_SHOW_REAWARD_COUNT_" + DeviceInfoUtils.getCurrentDate()
                        var count = PreferenceUtils.getInt(
                            SHOW_REAWARD_COUNT_KEY, 0
                        )
                        val maxCount = 70

                        // The counter is raised at check time, before any load result, so every
                        // permitted attempt counts, and VIDEO and VIDEO_0 share one key. With 69
                        // stored the call returns true and stores 70; the next call under that
                        // date returns false.
                        if (count < maxCount) {
                            PreferenceUtils.putInt(
                                SHOW_REAWARD_COUNT_KEY,
                                count + 1
                            )
                            true
                        } else {
                            false
                        }

                    }
                    else -> true
                }
            } else false
        }
    }


    fun allowsLoad(adPositionM: AdPositionM): Boolean
}
