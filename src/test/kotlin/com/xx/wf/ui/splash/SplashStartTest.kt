package com.xx.wf.ui.splash

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import com.wifispeed.check.R
import com.xx.wf.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashStartTest {

    @Test
    fun firstStartGoesConsentThenSplashThenTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabBar = activity.findViewById<LinearLayout>(R.id.tab_bar)!!

        activity.findViewById<Button>(R.id.privacy_btn_agree)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // consent given, ad consent gathered and the splash ad shown: the splash covers the content
        val splash = activity.supportFragmentManager.fragments.filterIsInstance<SplashFragment>().single()
        assertNotNull(splash.view)
        assertEquals(0, tabBar.childCount)

        // the splash timer ends it, and its result brings the tabs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertNull(activity.supportFragmentManager.fragments.filterIsInstance<SplashFragment>().firstOrNull())
        assertEquals(1, tabBar.childCount)
    }
}
