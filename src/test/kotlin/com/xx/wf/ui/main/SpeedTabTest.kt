/*
 * Drives the Speed tab and the screens it opens under Robolectric against a local SpeedTestServer,
 * then checks the plain rules beneath them: speed and ping arithmetic, history storage and unit
 * formatting. setUp runs before every test and prepares the ground. It clears the cached ViewModel
 * factory and points the stored server key at a fresh server. It also sets Wi-Fi to an enabled,
 * connected network and empties the type-0 history, so counts and row orders start from nothing.
 * Screen tests reach the tab through speedTab, which idles past the splash, and lay lists out with
 * row so view holders exist; tearDown stops the server after each test.
 */
package com.xx.wf.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.wifispeed.check.R
import com.xx.wf.ui.home.waitUntil
import com.xx.wf.ui.wifi.WifiTestEnv
import com.xx.wf.IntentArgs
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.http.model.SpeedResult
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.network_speed.normal.MeasureSpeedViewModel
import com.xx.wf.ui.network_speed.normal.NetworkSpeedActivity
import com.xx.wf.ui.network_speed.normal.WifiScanConsumer
import com.xx.wf.ui.network_speed.normal.history.db.SpeedHistoryRepository
import com.xx.wf.ui.network_speed.normal.history.ui.SpeedDetailActivity
import com.xx.wf.ui.network_speed.normal.history.ui.SpeedHistoryActivity
import com.xx.wf.ui.network_speed.normal.history.ui.general.SpeedHistoryShell
import com.xx.wf.ui.network_speed.special.WebsiteSpeedTestActivity
import com.xx.wf.ui.pre.Pre3Fragment
import com.xx.wf.ui.settings.activity.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import speedserver.SpeedTestServer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SpeedTabTest {
    /**
     * Read on each access rather than kept, since Robolectric gives every test a new Application
     * and a stored one would go stale.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server and URL.
     */
    private lateinit var server: SpeedTestServer

    @Before
    fun setUp() {
        // AndroidViewModelFactory keeps the first test's Application in a static field.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        server = SpeedTestServer().start()
        // Writing this server's URL under the view model's server key keeps every measurement
        // local; unansweredServerFailsTheTest overwrites the same key to reach the failure path.
        PreferenceUtils.putString(MeasureSpeedViewModel.KEY_SERVER, server.url)
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        setWifi(enabled = true, connected = true)
        // Deletes every type-0 row an earlier test left, so the assertions of exactly one or two
        // rows, and the newest-first order, see only this test's rows.
        SpeedHistoryRepository.queryHistoryByType(app, 0).forEach { SpeedHistoryRepository.deleteHistory(app, it.id) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * A connected network is given as the quoted SSID, which the tab must show unquoted as
     * HomeNet; a disconnected one is given as null. The scan list is always empty, which the Wi-Fi
     * info dialog check relies on.
     */
    private fun setWifi(enabled: Boolean, connected: Boolean) =
        WifiTestEnv.setUp(emptyList(), "\"HomeNet\"".takeIf { connected }, location = false, enabled = enabled)

    /** MainActivity on the Speed tab. */
    private fun speedTab(): Pair<Activity, SpeedFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15)) // the splash, then the tabs
        val bar = activity.findViewById<android.view.ViewGroup>(R.id.tab_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) as TextView }
            .first { it.text == activity.getString(R.string.tab_speed) }.performClick()
        // single() fails unless the click left exactly one SpeedFragment, so a tab switch that
        // added none or stacked a second shows up here.
        val fragment = (activity as MainActivity).supportFragmentManager.fragments.filterIsInstance<SpeedFragment>().single()
        // Runs the work the new fragment posted, so callers see its first state without idling
        // themselves.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    /** Lays the list out on a 1000 x 2000 px area and gives row i. */
    private fun RecyclerView.row(i: Int): View {
        // EXACTLY specs force a full 1000 x 2000 layout on a view that has no sized window; only
        // rows that fit in that area get holders, so the !! below fails for a position laid out
        // beyond it.
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        measure(spec(1000), spec(2000))
        layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.gridClick(key: String) {
        val grid = findViewById<RecyclerView>(R.id.nav_recyclerView)
        // The grid's items arrive after the tab opens, so a click waits until all twelve are
        // there.
        waitUntil { grid.adapter!!.itemCount == 12 }
        // A key's grid position is its index in this list, so the grid's first six rows must come
        // in this order; a key not listed gives -1, and row then fails on its !!.
        val keys = listOf("fun_nearby", "fun_optimization", "fun_share_wifi", "fun_detector", "fun_security", "fun_speedtest_game")
        grid.row(keys.indexOf(key)).performClick()
    }

    @Test
    fun speedTabShowsWifiStateBadgeAndOpensSettings() {
        // 150 unseen results must show as 99+ in the badge, not as the raw count.
        PreferenceUtils.putInt("KEY_SPEED_HISTORY", 150)
        // Granted before the tab opens; with it the tab shows the connected network's name.
        app.grantLocation()
        val (activity, _) = speedTab()
        assertEquals(activity.getString(R.string.main_open_state_connect_yes), activity.text(R.id.openTitleView))
        assertEquals("HomeNet", activity.text(R.id.openMsgView))
        assertEquals("99+", activity.text(R.id.historyView_new))

        // The Wi-Fi state changes first and the broadcast follows, since the broadcast makes the
        // tab read it again; idling the main looper delivers it before the assertion.
        setWifi(enabled = true, connected = false)
        activity.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.main_open_state_connect_no), activity.text(R.id.openTitleView))
        // Wi-Fi switched off, not just disconnected, must give the third title, the error one.
        setWifi(enabled = false, connected = false)
        activity.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.main_open_state_connect_error), activity.text(R.id.openTitleView))

        activity.findViewById<View>(R.id.ivSetting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun MainApplication.grantLocation() = shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    @Test
    fun cardRunsTheSpeedTestToItsResult() {
        val (tab, _) = speedTab()
        tab.findViewById<View>(R.id.mainOpenView).performClick()
        // 400 ms covers the 390 ms delay between the card tap and the start of the test screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        val started = shadowOf(tab).nextStartedActivity
        assertEquals(NetworkSpeedActivity::class.java.name, started.component!!.className)

        // Building from the started intent hands the screen the same extras the tab sent.
        val test = Robolectric.buildActivity(NetworkSpeedActivity::class.java, started).setup().get()
        waitUntil { test.findViewById<View>(R.id.endLayout).visibility == View.VISIBLE }
        // Against the local server no ping is lost, a delay is measured and both directions move
        // data, all shown in Mbps.
        assertEquals("0", test.text(R.id.endPacketLossView))
        assertNotEquals("-", test.text(R.id.endDelayView))
        assertTrue(test.text(R.id.endDownloadView).toFloat() > 0f)
        assertTrue(test.text(R.id.endUploadView).toFloat() > 0f)
        assertEquals("Mbps", test.text(R.id.eduView))
        // One finished run both raises the unseen-results counter to 1 and stores exactly one
        // history row.
        assertEquals(1, PreferenceUtils.getInt("KEY_SPEED_HISTORY", 0))
        assertEquals(1, SpeedHistoryRepository.queryHistoryByType(app, 0).size)
        // back on the result closes the screen, and the caller gets its result code
        test.onBackPressedDispatcher.onBackPressed()
        waitUntil { test.isFinishing }
        assertEquals(NetworkSpeedActivity.REQUEST_CODE, shadowOf(test).resultCode)
    }

    @Test
    fun leavingTheTabAtOnceAfterTheCardTapStartsNoTest() {
        val (tab, _) = speedTab() // the sheet is set up 200 ms later
        tab.findViewById<View>(R.id.mainOpenView).performClick() // the test starts 390 ms later
        val bar = tab.findViewById<android.view.ViewGroup>(R.id.tab_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.first { it.text != tab.getString(R.string.tab_speed) }.performClick()
        // Idling past 390 ms would have started the screen had the tap still been pending, so a
        // null start means leaving the tab cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        assertNull(shadowOf(tab).nextStartedActivity)
    }

    @Test
    fun backDuringTheTestOffersTheExitDialog() {
        // Empty IntentArgs are enough to start the screen straight into a measurement.
        val test = Robolectric.buildActivity(
            NetworkSpeedActivity::class.java,
            Intent(app, NetworkSpeedActivity::class.java).putExtra("args", IntentArgs())
        ).setup().get()
        test.onBackPressedDispatcher.onBackPressed()
        test.onBackPressedDispatcher.onBackPressed() // a fast double press, before the first one's dialog is added
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = test.supportFragmentManager.findFragmentById(R.id.container)!!
        // Exactly one ExitDialog after two presses proves the second press did not add a second
        // copy while the first was still pending.
        assertEquals(1, fragment.childFragmentManager.fragments.count { it.javaClass.simpleName == "ExitDialog" })
        // no scan result is the connected network's: no Wi-Fi info dialog
        WifiScanConsumer(test).accept(true)
        assertTrue(ShadowDialog.getLatestDialog() !is app.wifi.ui.WifiInfoDialog)
    }

    @Test
    fun unansweredServerFailsTheTest() {
        // Port 1 on the loopback address is not the server from setUp, so the connection to it
        // fails.
        PreferenceUtils.putString(MeasureSpeedViewModel.KEY_SERVER, "http://127.0.0.1:1")
        val test = Robolectric.buildActivity(NetworkSpeedActivity::class.java).setup().get()
        waitUntil { test.isFinishing }
        // the idle state's toast, and no result was shown
        assertEquals(app.getString(R.string.speed_test_fail), ShadowToast.getTextOfLatestToast())
        // The end layout never became visible, so no result was shown before the screen closed.
        assertNotEquals(View.VISIBLE, test.findViewById<View>(R.id.endLayout).visibility)
    }

    @Test
    fun historyListsNewestFirstDeletesInEditModeAndOpensDetail() {
        // speedTime 1000 and 2000 make the 40.0 result the newer one, so newest-first must put it
        // at row 0.
        SpeedHistoryRepository.saveHistory(app, SpeedResult(download = 10.0, speedTime = 1000))
        SpeedHistoryRepository.saveHistory(app, SpeedResult(download = 40.0, speedTime = 2000))
        PreferenceUtils.putInt("KEY_SPEED_HISTORY", 2)
        val history = Robolectric.buildActivity(SpeedHistoryActivity::class.java).setup().get()
        // Opening the history screen resets the unseen counter to 0; the default of -1 tells a
        // reset apart from a missing key.
        assertEquals(0, PreferenceUtils.getInt("KEY_SPEED_HISTORY", -1))
        val list = history.findViewById<RecyclerView>(R.id.rcvWiFyHistory)
        // Rows load after the screen opens, so the test waits until both saved results are listed.
        waitUntil { (list.adapter?.itemCount ?: 0) >= 2 }
        fun row(i: Int) = list.row(i)
        assertEquals("40.0", row(0).findViewById<TextView>(R.id.tvDownload).text)

        row(0).performClick()
        val detail = shadowOf(history).nextStartedActivity
        assertEquals(SpeedDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the whole row as a serializable shell, so the clicked row's
        // download of 40.0 must travel in the extra.
        assertEquals(40.0, (detail.getSerializableExtra("shell") as SpeedHistoryShell).shell.download, 0.0)

        // In edit mode a row tap selects the row instead of opening its detail; row 1 is the older
        // 10.0 result.
        history.findViewById<View>(R.id.ivEdit).performClick()
        row(1).performClick()
        history.findViewById<View>(R.id.speed_history_del).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = history.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        val dialog = fragment.childFragmentManager.fragments.single { it.javaClass.simpleName == "DelTipDialog" }
        // Nothing is deleted until the confirm dialog's OK is pressed.
        dialog.requireView().findViewById<View>(R.id.dialog_ok).performClick()
        // The delete lands off the main thread, so the test waits for the count to drop from 2 to
        // 1, and the row left must be the unselected 40.0 one.
        waitUntil { SpeedHistoryRepository.queryHistoryByType(app, 0).size == 1 }
        assertEquals(40.0, SpeedHistoryRepository.queryHistoryByType(app, 0)[0].history.download, 0.0)
    }

    @Test
    fun recreatedScreensKeepTheirSteps() {
        val controller = Robolectric.buildActivity(SpeedHistoryActivity::class.java).setup()
        // Shown before the recreate, so the dialog must survive it through the fragment manager
        // and still respond afterwards.
        WifiDialog.show(controller.get(), "title", "content", "open", true) {}
        shadowOf(Looper.getMainLooper()).idle()
        val history = controller.recreate().get() // e.g. a rotation
        history.findViewById<View>(R.id.ivEdit).performClick()
        // The edit toggle must still work on the new activity instance after the recreate.
        assertTrue(history.isEditModel)
        val dialog = history.supportFragmentManager.fragments.filterIsInstance<WifiDialog>().single()
        dialog.requireView().findViewById<View>(R.id.openView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's open button removes it, and it must not leave another copy behind.
        assertTrue(history.supportFragmentManager.fragments.none { it is WifiDialog })
    }

    @Test
    fun timelineFollowsTheActivePosition() {
        val line = com.xx.wf.ui.main.timeline.TimeLineView(app)
        val labels = listOf("a", "b", "c")
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // Position 2 is laid out first, so its row is selected; the second setData must clear that
        // mark as well as set the new one.
        line.setData(labels, 2)
        line.measure(spec(1000), spec(300))
        line.layout(0, 0, 1000, 300)
        line.setData(labels, 0) // the same list, an earlier position
        line.measure(spec(1000), spec(300))
        line.layout(0, 0, 1000, 300)
        // Only position 0 may read as selected; a stale true at position 2 would mean the old row
        // was never rebound.
        assertEquals(listOf(true, false, false), (0..2).map { line.findViewHolderForAdapterPosition(it)!!.itemView.isSelected })
    }

    @Test
    fun unitChoiceChangesTheFigures() {
        val (tab, _) = speedTab()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the tool sheet at its peek
        val units = tab.findViewById<RecyclerView>(R.id.unitsView)
        // tapped where it shows, as a person would: the tool sheet does not cover it
        val at = IntArray(2).also { units.getChildAt(1).getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down then an up 10 px inside unit 1's on-screen box, sent through the decor view,
            // so any view drawn over the list would take the touch instead.
            tab.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10f, at[1] + 10f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Unit row 1 stands for MB/s, the unit the tap must select.
        assertEquals(UnitHelper.SpeedUnit.MBS, UnitHelper.getCurrentScale().unit)
        // the chosen unit's text reads on the chip behind it
        // the list's diff lands from a background thread
        waitUntil { units.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.indView)?.isShown == true }
        val chosen = units.findViewHolderForAdapterPosition(1)!!.itemView
        val title = chosen.findViewById<TextView>(R.id.titleView)
        val chip = chosen.findViewById<View>(R.id.indView)
        // The chip must be at least as large as its title, and the title must reach a contrast
        // ratio of 4.5, the WCAG AA level for body text, against the chip colour.
        assertTrue(chip.width >= title.width && chip.height >= title.height)
        assertTrue(ColorUtils.calculateContrast(title.currentTextColor, (chip.background as ColorDrawable).color) >= 4.5)
        // With MB/s chosen, a stored 80.0 Mbps reads as 80 / 8 = 10.0.
        assertEquals("10.0", SpeedHistoryShell(SpeedResult(download = 80.0)).downloadSpeed)
    }

    @Test
    fun toolGridOpensToolsAndGatesLockedOnes() {
        // Stored state 2 for this tool; the security tile gets no stored value, so it starts from
        // 0.
        PreferenceUtils.putInt("fun_optimization", 2)
        val (tab, fragment) = speedTab()
        tab.gridClick("fun_optimization")
        // Compared by simple class name only, so the package of that activity does not matter
        // here.
        assertEquals("NetworkOptimizationActivity", shadowOf(tab).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        tab.gridClick("fun_speedtest_game")
        assertEquals(WebsiteSpeedTestActivity::class.java.name, shadowOf(tab).nextStartedActivity.component!!.className)
        tab.gridClick("fun_security")
        fragment.childFragmentManager.executePendingTransactions() // not idled: the unlock video's animation repeats
        // The tool with stored state 0 opens no screen; a Pre3Fragment is added in the tab
        // instead.
        assertTrue(fragment.childFragmentManager.fragments.any { it is Pre3Fragment })
    }

    @Test
    fun locationPathsBeforeTheWifiList() {
        val (tab, fragment) = speedTab()
        tab.findViewById<View>(R.id.openView).performClick()
        // The Wi-Fi entry asks for fine location first, before anything else happens.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tab).lastRequestedPermission.requestedPermissions[0])

        // GPS is turned off before the grant, so a granted permission still leads to the
        // location-services path.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        fragment.onRequestPermissionsResult(2, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog shown says location must be switched on.
        tab.findViewById<View>(R.id.contentView).let { assertEquals(tab.getString(R.string.open_location_hint), (it as TextView).text) }
        fragment.requireActivity().supportFragmentManager.fragments.filterIsInstance<WifiDialog>().single()
            .requireView().findViewById<View>(R.id.openView).performClick()
        // The dialog's open button leads to the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(tab).nextStartedActivity.action)

        // A denial with no rationale to show sends the user to the app's details page, where the
        // permission can be granted by hand.
        fragment.onRequestPermissionsResult(3, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tab).nextStartedActivity.action)
        // Once the rationale may be shown, the same denial gives only a toast and no settings
        // page.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        fragment.onRequestPermissionsResult(3, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.cannot_get_permissions), ShadowToast.getTextOfLatestToast())
    }

    // The rules the speed test rests on.

    @Test
    fun speedComesFromBytesAndTimeAndPingsGiveDelayJitterLoss() {
        // 1,000,000 bytes over 1,000,000,000 read as nanoseconds is one second, and 8,000,000 bits
        // per second gives 8.0 Mbps.
        assertEquals(8.0, MeasureSpeedViewModel.mbps(1_000_000, 1_000_000_000), 1e-9)
        // Nulls count as lost pings. Delay is the mean of 10, 14 and 12, which is 12. Jitter is
        // the mean of |14 - 10| = 4 and |12 - 14| = 2, which is 3. Loss is 1 of 4, which is 25
        // percent.
        val stats = MeasureSpeedViewModel.pingStats(listOf(10.0, null, 14.0, 12.0))!!
        assertEquals(12.0, stats[0], 1e-9)
        assertEquals(3.0, stats[1], 1e-9)
        assertEquals(25.0, stats[2], 1e-9)
        // With every ping lost there are no stats at all, not zeros.
        assertNull(MeasureSpeedViewModel.pingStats(listOf(null, null)))
    }

    @Test
    fun historyRoundTrip() {
        val result = SpeedResult(delay = "12", jitter = "3", packageLoss = "0", download = 55.5, upload = 21.25,
            wifiName = "HomeNet", speedTime = 1234, level = 3, netType = 1)
        SpeedHistoryRepository.saveHistory(app, result)
        val back = SpeedHistoryRepository.queryHistoryByType(app, 0).single()
        // Every saved field comes back unchanged; only the id is assigned by storage, so it is
        // copied in before comparing.
        assertEquals(result.copy(id = back.id), com.xx.wf.ui.network_speed.normal.history.db.SpeedHistoryEntity.toSpeedResult(back))
        // The delete reports one row removed, and the type-0 list is then empty.
        assertEquals(1, SpeedHistoryRepository.deleteHistory(app, back.id))
        assertTrue(SpeedHistoryRepository.queryHistoryByType(app, 0).isEmpty())
    }

    @Test
    fun unitConversionsArePlainNumbers() {
        val locale = Locale.getDefault()
        // The German locale uses a decimal comma, so the expected points show the output does not
        // follow the default locale; the finally block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("12.5", UnitHelper.formatSpeed(12.5))
            UnitHelper.setCurrentScale(UnitHelper.getMbsScales()[1].toString())
            // 12.5 Mbps / 8 = 1.5625 MB/s, shown with one decimal as 1.6.
            assertEquals("1.6", UnitHelper.formatSpeed(12.5))
            UnitHelper.setCurrentScale(UnitHelper.getKbsScales()[0].toString())
            // 12.5 Mbps / 8 x 1000 = 1562.5 KB/s.
            assertEquals("1562.5", UnitHelper.formatSpeed(12.5))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
