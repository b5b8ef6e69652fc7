/*
 * Covers the first and later starts of MainActivity: the consent fragment, the splash fragment
 * that follows it, the tab bar that appears once both are done, and the policy page the consent
 * text links to. tabTitles reads the tab bar's children as TextViews, and an empty list means the
 * tabs are not built yet. Tests that need consent skipped store KEY_PRIVACY_AGREE before building
 * the activity; the others start with no stored consent. The splash is driven by idling the paused
 * main looper for up to 15 seconds of its clock.
 */
package com.xx.wf

import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.privacy.PrivacyFragment
import com.xx.wf.ui.privacy.PrivacyWebFragment
import com.xx.wf.ui.settings.activity.SettingsFragment
import com.xx.wf.ui.splash.SplashFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.text.Spanned
import java.time.Duration
import privacy.PrivacyEvent

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Every child of tab_bar is cast to TextView, and the cast throws otherwise.
     */
    private fun tabTitles(activity: MainActivity): List<String> {
        val bar = activity.findViewById<LinearLayout>(R.id.tab_bar)!!
        return (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * got counts the PrivacyEvents that arrive while the catcher is registered with the default
     * EventBus.
     */
    class Catcher { var got = 0; @Subscribe fun on(e: PrivacyEvent) { got++ } }

    @Test
    fun firstStartShowsConsentAndAgreeingShowsTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails unless exactly one consent fragment is present on a first start.
        val consent = activity.supportFragmentManager.fragments.filterIsInstance<PrivacyFragment>().single()
        assertTrue(tabTitles(activity).isEmpty())

        val catcher = Catcher().also { EventBus.getDefault().register(it) }
        consent.requireView().findViewById<Button>(R.id.privacy_btn_agree)!!.performClick()
        // Drains the work posted by the tap, so the event and the splash fragment arrive before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // Unregistered at once, so the catcher does not stay in the process-wide EventBus for
        // later tests.
        EventBus.getDefault().unregister(catcher)
        assertEquals(1, catcher.got) // the privacy event that the screens waiting on the consent take
        // the splash (ad consent, splash ad, end timer) covers the content, then its result brings the tabs
        assertNotNull(activity.supportFragmentManager.fragments.filterIsInstance<SplashFragment>().single().view)
        assertTrue(tabTitles(activity).isEmpty())
        // 15 seconds of looper time lets the splash run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))

        // After the splash, the splash and consent fragments are gone, consent is stored, a
        // settings tab exists and tab_container holds a fragment.
        assertTrue(activity.supportFragmentManager.fragments.none { it is SplashFragment })
        assertTrue(PreferenceUtils.getBoolean("KEY_PRIVACY_AGREE", false))
        assertTrue(activity.getString(R.string.tab_settings) in tabTitles(activity))
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.tab_container))
        assertTrue(activity.supportFragmentManager.fragments.none { it is PrivacyFragment })
    }

    @Test
    fun laterStartSkipsConsent() {
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With consent stored in advance, no consent fragment ever appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertTrue(activity.supportFragmentManager.fragments.none { it is PrivacyFragment })
        assertFalse(tabTitles(activity).isEmpty())
    }

    @Test
    fun splashEndsWhenItsAdLoadsWhileTheAppIsAway() {
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        // started but not resumed (e.g. the user stepped away): consent, then the ad loads
        val c = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null)
        // Twenty rounds of 50 ms looper time plus 50 ms of real sleep, about one second of each,
        // so the background ad load has time to post its result.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        // Resuming afterwards must still end the splash and show the tabs, even though the result
        // arrived while the activity was only started.
        c.resume().visible()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertTrue(c.get().supportFragmentManager.fragments.none { it is SplashFragment })
        assertFalse(tabTitles(c.get()).isEmpty())
    }

    @Test
    fun policyLinkOpensItsPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val consent = activity.supportFragmentManager.fragments.filterIsInstance<PrivacyFragment>().single()
        val content = consent.requireView().findViewById<TextView>(R.id.privacy_content)!!.text as Spanned
        // the first link is the privacy policy
        content.getSpans(0, content.length, ClickableSpan::class.java).first().onClick(consent.requireView())
        shadowOf(Looper.getMainLooper()).idle()

        val page = activity.supportFragmentManager.fragments.filterIsInstance<PrivacyWebFragment>().single()
        // The page's WebView is the first child of web_contentView. lastLoadedUrl is the last URL
        // passed to it.
        val web = page.requireView().findViewById<android.view.ViewGroup>(R.id.web_contentView)!!.getChildAt(0) as WebView
        // The loaded URL must be the privacy URL string resource, and the page title the privacy
        // title.
        assertEquals(activity.getString(R.string.setting_about_privacy_url), shadowOf(web).lastLoadedUrl)
        assertEquals(activity.getString(R.string.privacy_title),
            page.requireView().findViewById<TextView>(R.id.titleView)!!.text.toString())
    }
}
