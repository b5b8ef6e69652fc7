/*
 * Covers the network device scan, from the live scan screen to the result list and the rename and
 * retype screens, plus the helpers that parse neighbour lines and look up vendors by MAC prefix.
 * Each test gets a fresh ScanTestSupport, which tearDown resets. Two fixed devices, apple and
 * switch, carry the brand and numbers that VendorLookup gives their MAC prefixes, so the grouping
 * on the result screen can be checked against those numbers. result starts SquatterResultActivity
 * with a given device list and returns the activity together with its fragment.
 */
package com.xx.wf.scan

import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import app.device.storage.DeviceDao
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.db.helper.DatabaseHelper
import com.xx.wf.ui.exception.ExceptionFragment
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.network_squatter.ChangeDeviceInfoActivity
import com.xx.wf.ui.network_squatter.ChangeDeviceTypeActivity
import com.xx.wf.ui.network_squatter.SquatterActivity
import com.xx.wf.ui.network_squatter.SquatterFragment
import com.xx.wf.ui.network_squatter.SquatterResultActivity
import com.xx.wf.ui.network_squatter.SquatterResultFragment
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import com.xx.wf.ui.network_squatter.model.GroupInfo
import com.xx.wf.ui.network_squatter.vm.SquatterFragmentViewModel
import com.xx.wf.ui.privacy.PrivacyWebFragment
import com.xx.wf.ui.view.FillInDialog
import network.arp.ArpRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vendor.VendorLookup
import vendor.WifiClient
import wifi.device.ResetDetectorEvent

@RunWith(RobolectricTestRunner::class)
class DeviceScanTest {
    private lateinit var t: ScanTestSupport
    /**
     * The 2, 103 and Apple values equal the type, big type and brand that VendorLookup gives
     * prefix 000393; switch matches 0009BF in the same way.
     */
    private val apple = DeviceInfo("00:03:93:12:34:56", "127.0.0.7", 2, 103, "unknown", "Apple", 0)
    private val switch = DeviceInfo("00:09:BF:12:34:56", "127.0.0.8", 3, 105, "unknown", "Nintendo", 1)

    @Before
    fun setUp() { t = ScanTestSupport() }

    @After
    fun tearDown() = t.reset()

    /**
     * The devices travel as a parcelable list extra named device_infos.
     */
    private fun result(vararg devices: DeviceInfo): Pair<SquatterResultActivity, SquatterResultFragment> {
        val intent = android.content.Intent(t.app, SquatterResultActivity::class.java)
            .putParcelableArrayListExtra("device_infos", arrayListOf(*devices))
        val a = Robolectric.buildActivity(SquatterResultActivity::class.java, intent).setup().get()
        t.idle()
        return a to a.supportFragmentManager.findFragmentById(R.id.container) as SquatterResultFragment
    }

    private fun header(f: SquatterResultFragment, id: Int) = t.field<View>(f, "header").findViewById<TextView>(id)!!.text.toString()
    private fun groups(f: SquatterResultFragment) =
        (0 until t.field<ExpandableListView>(f, "rv_devices").expandableListAdapter.groupCount)
            .map { t.field<ExpandableListView>(f, "rv_devices").expandableListAdapter.getGroup(it) as GroupInfo }

    @Test
    fun liveScanOverLoopbackOpensTheResultWithThePhoneFirst() {
        val c = Robolectric.buildActivity(SquatterActivity::class.java).setup()
        t.connectedBroadcast()
        t.run(1000)
        val f = c.get().supportFragmentManager.findFragmentById(R.id.container) as SquatterFragment
        assertEquals("0", f.requireView().findViewById<TextView>(R.id.tv_device_num)!!.text.toString())
        t.run(2500)
        val next = shadowOf(c.get()).nextStartedActivity
        assertEquals(SquatterResultActivity::class.java.name, next.component!!.className)
        val a = Robolectric.buildActivity(SquatterResultActivity::class.java, next).setup().get()
        t.idle()
        val rf = a.supportFragmentManager.findFragmentById(R.id.container) as SquatterResultFragment
        // The first device in the result has unknown set to 2, and over loopback the header counts
        // just that one device.
        assertEquals(2, t.field<List<DeviceInfo>>(rf, "deviceInfos")[0].unknown)
        assertEquals("1", header(rf, R.id.tv_device_num))
    }

    class Catcher { var got = 0; @Subscribe fun on(e: ResetDetectorEvent) { got++ } }

    @Test
    fun resultShowsCountsGroupsVendorsLogosCheckAgainAndHelp() {
        val (a, f) = result(apple, switch, DeviceInfo("02:00:00:00:00:09", "127.0.0.9"))
        // Three devices passed in give a count of 4, since the result adds one more device to the
        // list; two are counted known and two unknown.
        assertEquals("4", header(f, R.id.tv_device_num))
        assertEquals("2", header(f, R.id.tv_known_device_num))
        assertEquals("2", header(f, R.id.tv_unknown_device_num))
        // Group 0, big type 103, holds two devices with Apple second; the 105 and 101 groups hold
        // one device each.
        assertEquals(listOf(103, 105, 101), groups(f).map { it.type })
        assertEquals(listOf(2, 1, 1), groups(f).map { it.childrens.size })
        val list = t.field<ExpandableListView>(f, "rv_devices")
        val row = list.expandableListAdapter.getChildView(0, 1, false, null, list)
        assertEquals("Apple", row.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        // getIdentifier returns 0 for a missing resource, so this checks that the Apple logo
        // drawable exists.
        assertNotEquals(0, a.resources.getIdentifier("icon_logo_apple", "drawable", a.packageName))
        t.click(f.requireView().findViewById<View>(R.id.tvUnit)!!)
        t.idle()
        // tvUnit opens the help page as a PrivacyWebFragment child.
        assertTrue(f.childFragmentManager.fragments.any { it is PrivacyWebFragment })
        val catcher = Catcher()
        // The catcher is registered only around the check-again click, so got counts only the
        // events that click posts.
        EventBus.getDefault().register(catcher)
        t.click(t.field<View>(f, "header").findViewById<View>(R.id.tv_check_research)!!)
        EventBus.getDefault().unregister(catcher)
        assertTrue(a.isFinishing)
        // Check again posts exactly one ResetDetectorEvent and finishes the result screen.
        assertEquals(1, catcher.got)
    }

    @Test
    fun renameChangeTypeAndMarkKnownAreStoredAndShownOnTheResult() {
        // The device is stored first so the edits update a row that findByMac can read back.
        ArpRepository.insertDevice(apple)
        val (a, f) = result(apple)
        val list = t.field<ExpandableListView>(f, "rv_devices")
        list.expandableListAdapter.getChildView(0, 1, false, null, list).performClick()
        val edit = Robolectric.buildActivity(ChangeDeviceInfoActivity::class.java, shadowOf(a).nextStartedActivity).setup()
        t.click(edit.get().findViewById<View>(R.id.ll_device_name)!!)
        t.idle()
        val dialog = edit.get().supportFragmentManager.fragments.filterIsInstance<FillInDialog>().single()
        val input = dialog.requireView().findViewById<EditText>(R.id.contentView)!!
        val ok = dialog.requireView().findViewById<AppCompatButton>(R.id.openView)!!
        input.setText("   ")
        // A name of only spaces keeps OK disabled.
        assertFalse(ok.isEnabled)
        input.setText("Kitchen tablet")
        ok.performClick()
        t.idle()
        assertEquals("Kitchen tablet", edit.get().findViewById<TextView>(R.id.tv_device_name)!!.text.toString())
        t.click(edit.get().findViewById<View>(R.id.ll_device_type)!!)
        val type = Robolectric.buildActivity(ChangeDeviceTypeActivity::class.java, shadowOf(edit.get()).nextStartedActivity).setup()
        val types = type.get().findViewById<RecyclerView>(R.id.rv_types)!!
        assertEquals(12, types.adapter!!.itemCount)
        // Position 5 of the 12 types is the one labelled device_smart.
        types.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        t.click(type.get().findViewById<View>(R.id.tv_save)!!)
        t.idle()
        assertEquals(t.app.getString(R.string.device_smart), edit.get().findViewById<TextView>(R.id.tv_device_type)!!.text.toString())
        t.click(edit.get().findViewById<View>(R.id.iv_open_known)!!)
        edit.pause()
        t.idle()
        val stored = DeviceDao(DatabaseHelper(t.app)).findByMac(apple.mac)!!
        // After the edit screen is paused, the stored row holds the new name as manufacturer, type
        // 4, big type 102 and unknown 1.
        assertEquals(listOf("Kitchen tablet", "4", "102", "1"), listOf(stored.manufacturer, "${stored.type}", "${stored.bigType}", "${stored.unknown}"))
        // The result screen moves Apple into group 102 and now counts two known devices.
        assertEquals(102, groups(f).first { it.childrens.any { d -> d.mac == apple.mac } }.type)
        assertEquals("2", header(f, R.id.tv_known_device_num))
    }

    @Test
    fun devicesFoundAgainKeepTheirStoredNameAndType() {
        // The stored copy differs from apple in name, type 8 and big type 102, so the check can
        // tell stored values from vendor ones.
        ArpRepository.insertDevice(apple.copy(manufacturer = "Kitchen tablet", type = 8, bigType = 102))
        PreferenceUtils.putInt("key_wifi_database_version" + WifiUtil.getCurrentSsid(), 2)
        val vm = SquatterFragmentViewModel()
        vm.getMacManufacturerList(listOf(WifiClient(apple.ipAddr, apple.mac)))
        t.idle()
        val found = vm.completeDeviceInfos.value!!.single()
        // A rescan of the same MAC keeps the stored name, type and big type, not the vendor's
        // Apple, 2 and 103.
        assertEquals(listOf("Kitchen tablet", "8", "102"), listOf(found.manufacturer, "${found.type}", "${found.bigType}"))
    }

    @Test
    fun wifiOffDuringTheScanShowsExceptionAndWifiOnRestartsItAndBackOffersExit() {
        val c = Robolectric.buildActivity(SquatterActivity::class.java).setup()
        val f = c.get().supportFragmentManager.findFragmentById(R.id.container) as SquatterFragment
        t.wifi(WifiManager.WIFI_STATE_DISABLED)
        // Wi-Fi turning off during the scan adds one ExceptionFragment; turning it back on removes
        // it, and the counter reads checking again.
        assertEquals(1, c.get().supportFragmentManager.fragments.count { it is ExceptionFragment })
        t.wifi(WifiManager.WIFI_STATE_ENABLED)
        assertEquals(0, c.get().supportFragmentManager.fragments.count { it is ExceptionFragment })
        assertEquals(t.app.getString(R.string.checking), f.requireView().findViewById<TextView>(R.id.tv_device_num)!!.text.toString())
        t.connectedBroadcast()
        t.run(24000)
        assertEquals(SquatterResultActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component!!.className)
        c.get().onBackPressedDispatcher.onBackPressed()
        t.idle()
        // After the scan, back shows ExitDialog as a child of the scan fragment.
        assertEquals(1, f.childFragmentManager.fragments.count { it is ExitDialog })
    }

    @Test
    fun neighbourLinesKeepReachableAndStaleAndDropFailedAndIncomplete() {
        // A REACHABLE line yields its IP and the MAC after lladdr, even with trailing counters and
        // spaces.
        val ok = ArpRepository.parseNeighbour("192.0.2.1 dev eth0 lladdr 02:fc:00:00:00:05  ref 1 used 43/18/43probes 1 REACHABLE ")!!
        assertEquals(listOf("192.0.2.1", "02:fc:00:00:00:05"), listOf(ok.ip, ok.mac))
        assertEquals("02:fc:00:00:00:06", ArpRepository.parseNeighbour("192.0.2.6 dev eth0 lladdr 02:fc:00:00:00:06 STALE ")!!.mac)
        // Lines in FAILED or INCOMPLETE state, which have no lladdr, give null.
        assertNull(ArpRepository.parseNeighbour("192.0.2.7 dev eth0  used 464/524/461probes 6 FAILED "))
        assertNull(ArpRepository.parseNeighbour("192.0.2.8 dev eth0  used 0/0/0probes 3 INCOMPLETE "))
    }

    @Test
    fun vendorLookupByPrefixGivesBrandAndTypes() {
        val brands = VendorLookup.loadBrands(hashSetOf("000393", "0009BF", "FFFFFF"))
        // FFFFFF has no entry, so it is left out of the returned map.
        assertEquals(setOf("000393", "0009BF"), brands.keys)
        assertEquals(listOf("Apple", "2", "103"), brands["000393"]!!.let { listOf(it.brand, "${it.type}", "${it.big_type}") })
        assertEquals(listOf("Nintendo", "3", "105"), brands["0009BF"]!!.let { listOf(it.brand, "${it.type}", "${it.big_type}") })
    }

    @Test
    fun aNewScanOfAsManyDevicesShowsTheNewOnes() {
        val c = Robolectric.buildActivity(SquatterActivity::class.java).setup()
        val f = c.get().supportFragmentManager.findFragmentById(R.id.container) as SquatterFragment
        val vm = ViewModelProvider(f)[SquatterFragmentViewModel::class.java]
        vm.nowWifiResult.value = listOf(WifiClient(apple.ipAddr, apple.mac, "Apple"))
        t.run(100)
        // Both results hold one device, so only the contents change; the list must still show the
        // second scan's device.
        vm.nowWifiResult.value = listOf(WifiClient(switch.ipAddr, switch.mac, "Nintendo"))
        t.run(100)
        val row = f.requireView().findViewById<RecyclerView>(R.id.rv_devices)!!.findViewHolderForAdapterPosition(0)!!
        assertEquals("Nintendo", row.itemView.findViewById<TextView>(R.id.tv_manufacturer)!!.text.toString())
    }

    @Test
    fun onlyTheChosenTypeShowsATickWhileScrolling() {
        val intent = android.content.Intent(t.app, ChangeDeviceTypeActivity::class.java).putExtra("type", apple)
        val types = Robolectric.buildActivity(ChangeDeviceTypeActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.rv_types)!!
        fun ticked() = (0 until types.childCount).map { types.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.tick)!!.visibility == View.VISIBLE }.map { types.getChildAdapterPosition(it) }
        // Only position 1, for the type carried in the intent, starts with a tick.
        assertEquals(listOf(1), ticked())
        // 15 scrolls of 60 px move the list 900 px down and recycle the top rows; rebound rows
        // must not keep a tick they no longer own.
        repeat(15) { types.scrollBy(0, 60) }
        assertEquals(emptyList<Int>(), ticked())
        types.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        assertEquals(listOf(11), ticked())
        repeat(15) { types.scrollBy(0, -60) }
        // After position 11 is chosen, scrolling back 900 px shows no tick on the top rows, so
        // position 1 has lost its tick.
        assertEquals(emptyList<Int>(), ticked())
    }

    @Test
    fun nameDialogKeepsTheCursorAndClosesWhenRestored() {
        val intent = android.content.Intent(t.app, ChangeDeviceInfoActivity::class.java).putExtra("deviceInfo", apple)
        val edit = Robolectric.buildActivity(ChangeDeviceInfoActivity::class.java, intent).setup()
        t.click(edit.get().findViewById<View>(R.id.ll_device_name)!!)
        t.idle()
        val dialog = edit.get().supportFragmentManager.fragments.filterIsInstance<FillInDialog>().single()
        val input = dialog.requireView().findViewById<EditText>(R.id.contentView)!!
        input.setText("Kitchen tablet")
        input.setSelection(0)
        // With the cursor at 0, inserting the three characters of "My " must leave it at 3.
        input.text.insert(0, "My ")
        assertEquals(3, input.selectionStart) // the cursor stays after the typed text
        // a rotation: the restored dialog has lost its callback, so it closes rather than take a tap
        edit.recreate()
        t.idle()
        assertTrue(edit.get().supportFragmentManager.fragments.none { it is FillInDialog })
    }
}
