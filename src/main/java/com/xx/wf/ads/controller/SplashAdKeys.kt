/*
 * Four constant lists: splash; native followed by banners; and two rewarded lists, the second of
 * which ends in interstitials.
 */
package com.xx.wf.ads.controller

/**
 * Ad-unit lists of the positions, as JSON arrays of {id, source, style, placement}, tried in order.
 * source: 71 AdMob, 72 AppLovin MAX, 73 Mintegral; style: 1 banner, 2 interstitial, 3 native,
 * 4 rewarded video, 8 splash / app open. The ids are placeholders.
 */
object SplashAdKeys {
    /**
     * Only the Mintegral entry carries a placement, which MintegralSplashAdLoader passes to its
     * handler together with the id.
     */
    fun getSplashAdlist(): String = """[
        {"id":"admob-app-open-0","source":71,"style":8,"placement":""},
        {"id":"max-app-open-0","source":72,"style":8,"placement":""},
        {"id":"mintegral-splash-unit-0","source":73,"style":8,"placement":"mintegral-splash-placement-0"}
    ]"""

    /**
     * Native units come first, with banner units after them in the trial order.
     */
    fun getNativeAdlist(): String = """[
        {"id":"max-native-0","source":72,"style":3,"placement":""},
        {"id":"admob-native-0","source":71,"style":3,"placement":""},
        {"id":"max-banner-0","source":72,"style":1,"placement":""},
        {"id":"admob-banner-0","source":71,"style":1,"placement":""}
    ]"""

    fun getRVideoAdlist(): String = """[
        {"id":"max-rewarded-0","source":72,"style":4,"placement":""},
        {"id":"admob-rewarded-0","source":71,"style":4,"placement":""}
    ]"""

    /**
     * Starts with AdMob rather than MAX, and tries interstitial units after the rewarded ones.
     */
    fun getRVideoAdlist0(): String = """[
        {"id":"admob-rewarded-1","source":71,"style":4,"placement":""},
        {"id":"max-rewarded-1","source":72,"style":4,"placement":""},
        {"id":"admob-interstitial-0","source":71,"style":2,"placement":""},
        {"id":"max-interstitial-0","source":72,"style":2,"placement":""}
    ]"""
}
