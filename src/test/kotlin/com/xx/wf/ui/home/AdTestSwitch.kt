package com.xx.wf.ui.home

import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds

/** Makes the ad stand-ins answer "no fill" (true) or load (false). */
object AdTestSwitch {
    /**
     * Writes both the AppLovin and Google Mobile Ads flags; the getter reads only AppLovin's flag.
     */
    var failLoads: Boolean
        get() = AppLovinSdk.standInFailLoads
        set(value) { AppLovinSdk.standInFailLoads = value; MobileAds.standInFailLoads = value }

    /** Makes rewarded videos close before their reward (true), as a user who skips them. */
    var skipReward: Boolean
        get() = AppLovinSdk.standInSkipReward
        set(value) { AppLovinSdk.standInSkipReward = value; MobileAds.standInSkipReward = value }
}
