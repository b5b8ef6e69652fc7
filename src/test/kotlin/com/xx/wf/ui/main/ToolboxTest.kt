/*
 * Checks the toolbox tab's twelve tools: their badges, the screen each one opens, and the per-key
 * state bits that ToolboxViewModel stores. Each test swaps RxJava's io scheduler for trampoline,
 * so view-model loading runs on the calling thread, then resets the plugins afterwards. loadItems
 * builds a fresh view model every time, so each call reads the stored state anew. tile uses that
 * item order to find a tile's position in the grid, which openToolbox reaches after idling past
 * the splash.
 */
package com.xx.wf.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.main.toolbox.ToolboxFragment
import com.xx.wf.ui.main.toolbox.ToolboxItem
import com.xx.wf.ui.main.toolbox.ToolboxViewModel
import com.xx.wf.ui.main.toolbox.ToolboxUpdate
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_secure.NetworkSecureActivity
import com.xx.wf.ui.network_speed.special.WebsiteSpeedTestActivity
import com.xx.wf.ui.network_squatter.SquatterActivity
import com.xx.wf.ui.qr.per.QRActivity
import com.xx.wf.ui.wifi.activity.WifiActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToolboxTest {

    @Before
    fun ioOnCaller() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun reset() = RxJavaPlugins.reset()

    /** The twelve items as ToolboxViewModel reads them from their stored state. */
    private fun loadItems(): List<ToolboxItem> {
        var items = listOf<ToolboxItem>()
        val vm = ToolboxViewModel(RuntimeEnvironment.getApplication())
        // consume() hands an update out once; only a ToolboxUpdate carries the item list, and the
        // last one received wins.
        vm.funNavViewState.observeForever { u -> (u.consume() as? ToolboxUpdate)?.let { items = it.items } }
        vm.getToolboxItems()
        shadowOf(Looper.getMainLooper()).idle()
        return items
    }

    private fun openToolbox(): Pair<MainActivity, ToolboxFragment> {
        // Set before the activity is built, since the splash reads it on start.
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) // the splash
        val bar = activity.findViewById<LinearLayout>(R.id.tab_bar)!!
        val title = activity.getString(R.string.tab_toolbox)
        (0 until bar.childCount).map { bar.getChildAt(it) }
            .first { (it as android.widget.TextView).text == title }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.tab_container) as ToolboxFragment
        return activity to fragment
    }

    private fun tile(fragment: ToolboxFragment, key: String): View {
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.toolbox_recyclerView)!!
        // A measure spec of 0 is UNSPECIFIED, so the grid sizes to its content before a 1080 x
        // 4000 layout that leaves room for all twelve tiles.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        // Grid positions are assumed to follow the view model's item order, so a key's index there
        // is its adapter position.
        val keys = loadItems().map { it.key }
        return grid.findViewHolderForAdapterPosition(keys.indexOf(key))!!.itemView
    }

    @Test
    fun gridShowsTheTwelveToolsWithTheirBadges() {
        // Stored state 1 for nearby and 2 for security, written before the tab loads so the badges
        // reflect them.
        PreferenceUtils.putInt("fun_nearby", 1)
        PreferenceUtils.putInt("fun_security", 2)
        val (_, fragment) = openToolbox()
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.toolbox_recyclerView)!!
        assertEquals(12, grid.adapter!!.itemCount)
        val nearby = tile(fragment, "fun_nearby")
        // State 1 shows the fun_new badge and hides fun_ad.
        assertEquals(View.VISIBLE, nearby.findViewById<View>(R.id.fun_new)!!.visibility)
        assertEquals(View.GONE, nearby.findViewById<View>(R.id.fun_ad)!!.visibility)
        // the titles read on the page, and a locked tile's badge has a size
        val page = (fragment.requireView().background as ColorDrawable).color
        // Title text must reach contrast 4.5 against the page background colour.
        assertTrue(ColorUtils.calculateContrast(nearby.findViewById<TextView>(R.id.fun_title)!!.currentTextColor, page) >= 4.5)
        val security = tile(fragment, "fun_security")
        assertEquals(View.VISIBLE, security.findViewById<View>(R.id.fun_ad)!!.visibility)
        // Wider than 8 px, so the visible badge was actually given room in the layout.
        assertTrue(security.findViewById<View>(R.id.fun_ad)!!.width > 8)
        // State 2 shows fun_ad and hides fun_new, the reverse of state 1.
        assertEquals(View.GONE, security.findViewById<View>(R.id.fun_new)!!.visibility)
    }

    @Test
    fun eachTileOpensItsScreenAndIsMarkedUsed() {
        val (activity, fragment) = openToolbox()
        val screens = mapOf(
            "fun_security" to NetworkSecureActivity::class.java,
            "fun_speedtest_game" to WebsiteSpeedTestActivity::class.java,
            "fun_nearby" to WifiActivity::class.java,
            "fun_optimization" to NetworkOptimizationActivity::class.java,
            "fun_detector" to SquatterActivity::class.java,
        )
        for ((key, screen) in screens) {
            tile(fragment, key).performClick()
            assertEquals(key, screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // Masking with 1 checks the used bit alone, whatever else is stored under the key.
            assertEquals(key, 1, PreferenceUtils.getInt(key, 0) and 1)
        }
        // share: the location permission first, then the QR screen
        tile(fragment, "fun_share_wifi").performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Request code 0 with a grant is what lets the share tile go on to the QR screen.
        fragment.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(QRActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun stateBitsAreStoredAndReadBackUnderEachKey() {
        // Even positions get only the used bit, odd ones only the unlocked bit.
        loadItems().forEachIndexed { i, item -> if (i % 2 == 0) item.markUsed() else item.markUnlocked() }
        // A fresh load reads 1 or 2 back, so each bit was stored under its own key and is set
        // alone.
        loadItems().forEachIndexed { i, item -> assertEquals(item.key, if (i % 2 == 0) 1 else 2, item.state) }
        loadItems().forEach { it.markUsed(); it.markUnlocked() }
        // Both marks together read back as 3, so the second mark adds its bit rather than
        // replacing the first.
        loadItems().forEach { assertEquals(it.key, 3, it.state) }
    }
}
