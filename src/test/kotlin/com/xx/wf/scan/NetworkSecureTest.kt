/*
 * Exercises the network-security check screen. Seven checks run on the test clock, the score
 * climbs to 100, then a result card, an info card and an ad appear, and retest runs the check
 * again. Other tests cover the location-permission path behind the network-name label, Wi-Fi
 * turning off and on, back handling, the fixed score steps, the RSSI grade and row rebinding.
 * setUp starts the activity before it broadcasts Wi-Fi enabled, so the screen's receiver is
 * already registered. All timing goes through ScanTestSupport.run, which moves the Rx clock and
 * the main looper together.
 */
package com.xx.wf.scan

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.ui.exception.ExceptionFragment
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.home.AdTestSwitch
import com.xx.wf.ui.main.WifiDialog
import com.xx.wf.ui.network_secure.NetworkSecureActivity
import com.xx.wf.ui.network_secure.NetworkSecureFragment
import com.xx.wf.ui.network_secure.vm.NetworkSecureViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkSecureTest {
    private lateinit var t: ScanTestSupport
    private lateinit var c: ActivityController<NetworkSecureActivity>
    private lateinit var f: NetworkSecureFragment

    @Before
    fun setUp() {
        t = ScanTestSupport()
        c = Robolectric.buildActivity(NetworkSecureActivity::class.java).setup()
        f = c.get().supportFragmentManager.findFragmentById(R.id.container) as NetworkSecureFragment
        t.wifi(WifiManager.WIFI_STATE_ENABLED)
    }

    @After
    fun tearDown() = t.reset()

    private fun text(id: Int) = f.requireView().findViewById<TextView>(id)!!.text.toString()
    /**
     * Reads a TextView inside the fragment's private llWifiInfo layout, which is reached by
     * reflection.
     */
    private fun card(id: Int) = t.field<LinearLayout>(f, "llWifiInfo").findViewById<TextView>(id)!!.text.toString()
    /**
     * The last entry of the private anyViewList is the check-rows view. The row at position i must
     * already be bound, or the !! throws.
     */
    private fun rowText(i: Int) = (t.field<List<Any>>(f, "anyViewList").last() as View).findViewById<RecyclerView>(R.id.rvResult)!!
        .findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.process)!!.text.toString()
    /**
     * Scoped to the fragment, so this returns the same ViewModel instance the fragment uses.
     */
    private fun vm() = ViewModelProvider(f)[NetworkSecureViewModel::class.java]

    @Test
    fun checkRunsItsStepsThenShowsResultCardAndAdAndRetestRunsAgain() {
        // At 500 ms the first check is partway (20..80) and the score is still 0.
        t.run(500)
        val first = f.taskAdapter!!.mTasks[0]
        assertTrue(first.process in 20..80)
        assertEquals("0", text(R.id.point))
        t.run(8000)
        assertEquals("100", text(R.id.point))
        // By 8500 ms all seven checks report state true.
        assertEquals(7, f.taskAdapter!!.mTasks.count { it.state })
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.rl_result)!!.visibility)
        assertEquals("100", text(R.id.number))
        // after the slide the list reaches down to the retest bar
        t.run(1000)
        val list = f.requireView().findViewById<View>(R.id.rvlist)!!
        assertEquals(f.requireView().findViewById<View>(R.id.ll_retest)!!.top.toFloat(), list.bottom + list.translationY, 1f)
        assertEquals("127.0.0.5", card(R.id.tv_ip))
        assertTrue(card(R.id.tv_channel).startsWith("Ch#6"))
        assertTrue(card(R.id.tv_signal_strength).startsWith("-60"))
        assertEquals(t.app.getString(R.string.unknown), card(R.id.tv_encryption))
        // ad row, info card, check rows
        assertEquals(3, t.field<List<Any>>(f, "anyViewList").size)
        // t.click waits out the app's click debounce before it clicks.
        t.click(f.requireView().findViewById<View>(R.id.tv_retest)!!)
        t.idle()
        // Retest resets the score to 0 and needs a full run again to reach 100.
        assertEquals("0", text(R.id.point))
        t.run(9000)
        assertEquals("100", text(R.id.point))
    }

    @Test
    fun unknownLabelAsksForLocationThenReasonDeniedNeverAskAndGpsOff() {
        // The check runs to its end so that the info card and its label exist.
        t.run(9000)
        val activity = c.get()
        val label = t.field<LinearLayout>(f, "llWifiInfo").findViewById<TextView>(R.id.tv_name)!!
        t.click(label)
        // Fine location has not been granted, so the first click requests it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // never ask again: denied without a rationale opens the app's settings
        f.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // denied with a rationale: a toast
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        f.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(t.app.getString(R.string.cannot_get_permissions), ShadowToast.getTextOfLatestToast())
        // granted with GPS off: the dialog sends the user to the location settings
        shadowOf(t.app as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = t.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        t.click(label)
        t.idle()
        // Calling callBack on the newest WifiDialog acts as the user confirming the dialog.
        activity.supportFragmentManager.fragments.filterIsInstance<WifiDialog>().last().callBack()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // back with GPS on: the card names the network
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The scan list now holds a TestNet entry on the connected frequency, so the name can be
        // resolved once location is available.
        shadowOf(com.xx.wf.common.wifi.WifiUtil.wifiManager).setScanResults(listOf(ShadowScanResult.newInstance("TestNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -60, 2437)))
        // Going through restart runs onStart and onResume again, which is when the card rereads
        // the network name.
        c.pause().stop().restart().start().resume()
        t.idle()
        assertEquals("TestNet", card(R.id.tv_name))
    }

    @Test
    fun wifiOffStopsTheCheckAndShowsExceptionAndWifiOnRestartsIt() {
        t.run(1500)
        // Wi-Fi is turned off at 1500 ms, in the middle of the check. The progress snapshot is
        // taken at that moment and compared after three more seconds to show that the timers
        // stopped.
        t.wifi(WifiManager.WIFI_STATE_DISABLED)
        val rows = f.taskAdapter!!.mTasks.map { it.process }
        val exception = c.get().supportFragmentManager.fragments.filterIsInstance<ExceptionFragment>()
        assertEquals(1, exception.size)
        t.run(3000)
        assertEquals(rows, f.taskAdapter!!.mTasks.map { it.process })
        assertEquals("0", text(R.id.point))
        // Turning Wi-Fi back on removes the exception screen, and the check starts again from 0
        // and reaches 100.
        t.wifi(WifiManager.WIFI_STATE_ENABLED)
        assertTrue(c.get().supportFragmentManager.fragments.none { it is ExceptionFragment })
        t.run(9000)
        assertEquals("100", text(R.id.point))
    }

    @Test
    fun backBeforeTheEndOffersExitDialogAndAfterTheEndLeaves() {
        t.run(1000)
        c.get().onBackPressedDispatcher.onBackPressed()
        t.idle()
        assertNotNull(f.childFragmentManager.fragments.filterIsInstance<ExitDialog>().firstOrNull())
        assertFalse(c.get().isFinishing)
        t.run(9000)
        c.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun scoreAddsTwentyOrTenPerStepInTheFixedOrderOfChecks() {
        val scores = mutableListOf<Int>()
        // observeForever records every emitted value, including the initial 0.
        vm().score.observeForever { scores.add(it) }
        t.run(9000)
        // The first three checks add 20 each (0 to 60) and the last four add 10 each (60 to 100):
        // 3×20 + 4×10 = 100.
        assertEquals(listOf(0, 20, 40, 60, 70, 80, 90, 100), scores)
        val names = listOf(R.string.check_encrypted_wiFi, R.string.check_fishing_wiFi, R.string.check_signal_abnormal,
            R.string.check_public_wifi_abnormal, R.string.check_ssl_abnormal, R.string.check_dns_abnormal, R.string.check_arp_abnormal)
        assertEquals(names.map { t.app.getString(it) }, f.taskAdapter!!.mTasks.map { it.name })
        assertEquals((0..6).toList(), f.taskAdapter!!.mTasks.map { it.id })
    }

    @Test
    fun resultGradeFollowsRssiFrom90To100() {
        // getRssiGrade is private and takes a nullable Int, so it is looked up with the boxed
        // Integer type and made accessible.
        val grade = NetworkSecureFragment::class.java.getDeclaredMethod("getRssiGrade", Int::class.javaObjectType)
            .apply { isAccessible = true }
        val grades = listOf(null, -95, -80, -79, -70, -61, -60, -40).map { grade.invoke(f, it) }
        // The table: null gives 0; -95 to -79 give 90; -70 gives 95; -61 gives 99; -60 and
        // stronger give 100.
        assertEquals(listOf(0, 90, 90, 90, 95, 99, 100, 100), grades)
    }

    @Test
    fun eachNewCheckRowIsNotifiedAndFinishedRowsStaySafeOnRebind() {
        // The observer is attached before time moves, so it counts only check rows inserted from
        // now.
        val rows = t.notifiedRows(f.taskAdapter!!)
        t.run(2500)
        // After 2500 ms three rows have been notified.
        assertEquals(3, rows())
        // The two finished rows show safety when rebound.
        assertEquals(List(2) { t.app.getString(R.string.safety) }, (0..1).map { rowText(it) })
    }

    @Test
    fun progressUpdatesBeforeOneLayoutShowTheLatest() {
        // 100 ms of ordinary stepping comes first. Then the Rx clock jumps 800 ms without the
        // looper running, so several progress updates queue before a single 100 ms idle, and row 0
        // must show the latest state.
        t.run(100)
        t.clock.advanceTimeBy(800, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(t.app.getString(R.string.safety), rowText(0))
    }

    @Test
    fun locationOnWithoutAnAdKeepsTheCheckRowsAndShowsTheCard() {
        t.run(9000)
        // With failLoads set, the retest gets no ad. The finally block restores the flag even if
        // the run throws.
        AdTestSwitch.failLoads = true
        try {
            t.click(f.requireView().findViewById<View>(R.id.tv_retest)!!)
            t.run(9000)
        } finally { AdTestSwitch.failLoads = false }
        shadowOf(t.app as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(t.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With the permission granted and GPS on, a click on the label no longer shows a prompt.
        t.click(t.field<LinearLayout>(f, "llWifiInfo").findViewById<TextView>(R.id.tv_name)!!)
        t.run(200)
        val list = f.requireView().findViewById<RecyclerView>(R.id.rvlist)!!
        // The list is left with a single item, and the view bound at position 0 is the parent of
        // llWifiInfo.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(list.findViewHolderForAdapterPosition(0)!!.itemView, t.field<LinearLayout>(f, "llWifiInfo").parent)
    }
}
