/*
 * Drives AdController.getInstance().loadAd under Robolectric and records each callback as a string
 * in events, so each test compares the exact order of load, reward, close and failure outcomes.
 * The load helper registers the listener, shows the ad on load unless asked not to, then idles the
 * main looper so every posted callback has run before the assertions. Tests that force failures
 * turn on the fail-loads switches on AppLovinSdk and MobileAds, and tearDown turns them off again.
 */
package com.xx.wf.ads.controller

import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay
import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.xx.adsdk.AdPositionM
import com.xx.wf.common.utils.DeviceInfoUtils
import com.xx.wf.common.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdControllerTest {
    private val activity: Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val events = mutableListOf<String>()

    @After
    fun tearDown() {
        // These switches are reached through the class names, so every test in the run shares
        // them; left on, they would make later tests see only failures.
        AppLovinSdk.standInFailLoads = false
        MobileAds.standInFailLoads = false
    }

    private fun load(position: AdPositionM, show: Boolean = true) {
        AdController.getInstance().loadAd(position, object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) {
                events += "loaded ${ad.vId}"
                ad.setAdListener(object : AdListener.Adapter() {
                    override fun onRewarded() { events += "reward" }
                    override fun onClosed() { events += "closed" }
                })
                if (show) ad.showAd(activity)
            }

            override fun onAdFailed(errorCode: Int) { events += "failed $errorCode" }
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rewardReachesTheCallerThenTheCloseFromEachNetwork() {
        load(AdPositionM.createVideo(activity, "video_money"))   // AppLovin MAX unit first
        // The ad listener is attached inside onAdLoaded, so the reward and close entries can only
        // follow the load entry.
        assertEquals(listOf("loaded VIDEO", "reward", "closed"), events)
        events.clear()
        load(AdPositionM.createVideo0(activity, "video_wifi"))  // AdMob unit first
        assertEquals(listOf("loaded VIDEO_0", "reward", "closed"), events)
    }

    @Test
    fun failedLoadReachesTheFailurePath() {
        AppLovinSdk.standInFailLoads = true
        MobileAds.standInFailLoads = true
        load(AdPositionM.createVideo(activity, "video_money"))
        // With both networks failing, onAdFailed receives -1 and onAdLoaded is never called.
        assertEquals(listOf("failed -1"), events)
    }

    @Test
    fun rewardedLoadsStopAtTheDailyCap() {
        // Storing 70 under today's dated count key makes the load fail with the same -1 as a
        // network failure, so no ad is shown.
        PreferenceUtils.putInt("KEY_SHOW_REAWARD_COUNT_" + DeviceInfoUtils.getCurrentDate(), 70)
        load(AdPositionM.createVideo(activity, "video_money"))
        assertEquals(listOf("failed -1"), events)
    }

    @Test
    fun eachPositionGetsItsOwnAd() {
        AdController.getInstance().loadAd(AdPositionM.createNative(activity), object : AdLoadListener() {
            override fun onAdLoaded(ad: AdDisplay) { events += "native got ${ad.vId}" }
            override fun onAdFailed(errorCode: Int) { events += "native failed" }
        })
        load(AdPositionM.createSplash(activity), show = false)
        // The two callbacks may arrive in either order, so they are compared as a set, and the
        // size check rules out a position getting a second ad.
        assertEquals(setOf("native got NATIVE", "loaded SPLASH"), events.toSet())
        assertEquals(2, events.size)
    }
}
