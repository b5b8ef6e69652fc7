/*
 * Drives WifiActivity under Robolectric with scan results, the connected SSID, saved networks,
 * location state and GPS set through WifiTestEnv. Cases check the merged network list and its
 * rescan, the details and password dialogs, and connection requests made through a
 * WifiNetworkSpecifier callback, which the test completes by calling onAvailable. They also check
 * the location-permission path and the GPS and Wi-Fi overlays. The list must be measured and laid
 * out by hand before rows can be read, and wifiRows filters out positions that are not network
 * rows.
 */
package com.xx.wf.ui.wifi

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.wifi.ui.WifiInfoDialog
import app.wifi.ui.WifiPwdDialog
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.wifi.WifiConnector
import com.xx.wf.ui.exception.ExceptionFragment
import com.xx.wf.ui.wifi.WifiTestEnv.app
import com.xx.wf.ui.wifi.WifiTestEnv.idle
import com.xx.wf.ui.wifi.WifiTestEnv.scan
import com.xx.wf.ui.wifi.activity.NearbyWiFiInfo
import com.xx.wf.ui.wifi.activity.WifiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WifiActivityTest {

    /**
     * The connected network, on 2437 MHz, which the details dialog reports as 2.4 GHz channel 6.
     */
    private val home = scan("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -70, 2437)
    /**
     * The two "Cafe" scans share an SSID, so they must merge into one row; the stronger one is at
     * -40 on 5180 MHz.
     */
    private val nearby = listOf(home,
        scan("Cafe", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][WPA-PSK-TKIP][ESS]", -40, 5180),
        scan("Cafe", "aa:bb:cc:00:00:03", "[WPA2-PSK-CCMP][ESS]", -60, 2412),
        scan("Office", "aa:bb:cc:00:00:04", "[WPA2-PSK-CCMP][ESS]", -55, 2462))

    private fun open(): WifiActivity {
        val activity = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * An exact 1080 by 4000 measure and layout, since no frame is drawn and holders are bound only
     * by layout.
     */
    private fun list(a: WifiActivity) = a.findViewById<RecyclerView>(R.id.rcvWiFy)!!.also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 4000)
    }

    private fun row(a: WifiActivity, pos: Int, id: Int) =
        list(a).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id)!!.text.toString()

    /**
     * Keeps only positions whose view type is WIFI, skipping the NATIVE row at position 0 and any
     * other rows.
     */
    private fun wifiRows(a: WifiActivity) = (0 until list(a).adapter!!.itemCount)
        .filter { list(a).adapter!!.getItemViewType(it) == NearbyWiFiInfo.ITEM_TYPE.WIFI.ordinal }

    @Test
    fun listShowsOneRowPerSsidConnectedFirstAndRescans() {
        WifiTestEnv.setUp(nearby, "Home", saved = listOf("Office"))
        val a = open()
        val adapter = list(a).adapter!!
        assertEquals(NearbyWiFiInfo.ITEM_TYPE.NATIVE.ordinal, adapter.getItemViewType(0))
        // Four scans give three rows: the Cafe pair merges, and the connected network is listed
        // first.
        assertEquals(listOf("Home", "Cafe", "Office"), wifiRows(a).map { row(a, it, R.id.tvName) })
        assertEquals(listOf("Connected", "Not connected", "Password saved"), wifiRows(a).map { row(a, it, R.id.tvStatus) })
        // The merged Cafe row shows the stronger -40 reading with the "medium" label.
        assertEquals("-40dBm/medium", row(a, wifiRows(a)[1], R.id.tvPercent))
        assertEquals("3", a.findViewById<TextView>(R.id.tvCount)!!.text.toString())

        // Adding an open network and tapping rescan must raise the count to 4.
        WifiTestEnv.setScanResults(nearby + scan("Library", "aa:bb:cc:00:00:05", "[ESS]", -80, 2412))
        a.findViewById<View>(R.id.tvCheckBack)!!.performClick()
        idle()
        assertEquals("4", a.findViewById<TextView>(R.id.tvCount)!!.text.toString())
    }

    @Test
    fun rowOpensDetailsAndConnectOpensPasswordDialog() {
        WifiTestEnv.setUp(nearby, "Home")
        val a = open()
        list(a).findViewHolderForAdapterPosition(wifiRows(a)[0])!!.itemView.performClick()
        val info = ShadowDialog.getLatestDialog() as WifiInfoDialog
        fun text(id: Int) = info.findViewById<TextView>(id)!!.text.toString()
        assertEquals("aa:bb:cc:00:00:01", text(R.id.tv_mac))
        assertEquals("-70dBm", text(R.id.tv_signal_strength))
        assertEquals("2.4GHz", text(R.id.tv_frequency_band))
        assertEquals("Ch#6 (2437MHz)", text(R.id.tv_channel))
        assertEquals("40MHz", text(R.id.tv_signal_frequency))
        assertEquals("WPA2", text(R.id.tv_encryption))
        // Only the connected network shows the IP row.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.ll_ip)!!.visibility)
        assertEquals("127.0.0.5", text(R.id.tv_ip))
        info.dismiss()

        list(a).findViewHolderForAdapterPosition(wifiRows(a)[1])!!.itemView.performClick()
        val cafe = ShadowDialog.getLatestDialog() as WifiInfoDialog
        assertEquals(View.GONE, cafe.findViewById<View>(R.id.ll_ip)!!.visibility)
        // Connect on a network that is not saved opens the password dialog titled with the SSID.
        cafe.findViewById<View>(R.id.tv_connect)!!.performClick()
        val pwd = ShadowDialog.getLatestDialog() as WifiPwdDialog
        assertEquals("Cafe", pwd.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
    }

    @Test
    fun passwordDialogConnectsThroughSpecifierThenRescans() {
        WifiTestEnv.setUp(nearby.take(2), "Home")
        val a = open()
        val dialog = WifiPwdDialog(a, nearby[1]).apply { show() }
        dialog.setResultListener(object : WifiPwdDialog.PwdResultListener {
            // On success the listener calls the activity's locationPermission, and the final count
            // check depends on that path reloading the list.
            override fun onResult(success: Boolean) = a.locationPermission()
        })
        val edit = dialog.findViewById<EditText>(R.id.editPwd)!!
        edit.setText("secret123")
        // The eye toggles the field between plain text and PasswordTransformationMethod.
        dialog.findViewById<View>(R.id.ivEye)!!.performClick()
        assertFalse(edit.transformationMethod is PasswordTransformationMethod)
        dialog.findViewById<View>(R.id.ivEye)!!.performClick()
        assertTrue(edit.transformationMethod is PasswordTransformationMethod)

        dialog.findViewById<View>(R.id.tvConfirm)!!.performClick()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Confirm must register exactly one network callback; single throws on none or several.
        val request = shadowOf(cm).networkCallbacks.single()
        assertTrue(request is WifiConnector.NetworkRequestCallback)
        // Results are set before onAvailable, so the rescan that follows sees them.
        WifiTestEnv.setScanResults(nearby)
        // Calling onAvailable by hand plays the system's part: the dialog must close, the password
        // is stored under "wifi_" plus the SSID, and the list is rescanned.
        request.onAvailable(ShadowNetwork.newInstance(7))
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("secret123", PreferenceUtils.getString("wifi_Cafe", null))
        assertEquals("3", a.findViewById<TextView>(R.id.tvCount)!!.text.toString())

        val other = WifiPwdDialog(a, nearby[3]).apply { show() }
        // Cancel closes the dialog without a connection request.
        other.findViewById<View>(R.id.tvCancel)!!.performClick()
        assertFalse(other.isShowing)
    }

    @Test
    fun savedNetworkConnectsWithoutPasswordDialogThenRescans() {
        WifiTestEnv.setUp(nearby, "Home", saved = listOf("Office"))
        val a = open()
        // Position 2 is "Office", the saved network.
        list(a).findViewHolderForAdapterPosition(wifiRows(a)[2])!!.itemView.performClick()
        // Connect is debounced by one timestamp for the process, which an earlier case's clock may have left ahead
        ReflectionHelpers.setStaticField(Class.forName("com.xx.wf.common.utils.ClickTriggerExpandKt"), "lastClickTime", 0L)
        (ShadowDialog.getLatestDialog() as WifiInfoDialog).findViewById<View>(R.id.tv_connect)!!.performClick()
        // A saved network skips the password dialog, so the details dialog is still the latest
        // one.
        assertTrue(ShadowDialog.getLatestDialog() is WifiInfoDialog)
        WifiTestEnv.setScanResults(nearby + scan("Library", "aa:bb:cc:00:00:05", "[ESS]", -80, 2412))
        // It is still connected through one request callback, and the rescan after onAvailable
        // picks up the added network.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).networkCallbacks.single()
            .onAvailable(ShadowNetwork.newInstance(7))
        idle()
        assertEquals("4", a.findViewById<TextView>(R.id.tvCount)!!.text.toString())
    }

    @Test
    fun openNetworkIsRequestedWithoutPassphrase() {
        // "[ESS]" alone marks a network with no security.
        val library = scan("Library", "aa:bb:cc:00:00:05", "[ESS]", -80, 2412)
        WifiTestEnv.setUp(nearby + library, "Home")
        val a = open()
        val dialog = WifiPwdDialog(a, library).apply { show() }
        dialog.findViewById<EditText>(R.id.editPwd)!!.setText("guest1234")
        dialog.findViewById<View>(R.id.tvConfirm)!!.performClick()
        // The shadow's static callback map keeps each registration along with its NetworkRequest,
        // whose specifier shows what was asked for.
        val registration = ReflectionHelpers.getStaticField<Map<*, Any>>(ShadowConnectivityManager::class.java, "networkCallbacks").values.single()
        val config = (ReflectionHelpers.getField<NetworkRequest>(registration, "request").networkSpecifier as WifiNetworkSpecifier).wifiConfiguration
        // The SSID is wrapped in quotes, and the typed password is not sent for an open network.
        assertEquals("\"Library\"", config.SSID)
        assertEquals(null, config.preSharedKey)
    }

    @Test
    fun locationPermissionPath() {
        // Location is not granted, and a rationale is to be shown.
        WifiTestEnv.setUp(nearby, "Home", location = false)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        val a = open()
        // Opening the screen asks for location permission with request code 0.
        assertEquals(0, shadowOf(a).lastRequestedPermission.requestCode)
        a.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial while a rationale is still due only shows a toast.
        assertEquals(a.getString(R.string.cannot_get_permissions), ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        // A denial with no rationale due sends the user to this app's details page in Settings.
        a.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + a.packageName, settings.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Once the permission is granted, the result loads the three networks.
        a.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals("3", a.findViewById<TextView>(R.id.tvCount)!!.text.toString())
    }

    @Test
    fun gpsOffShowsLocationOverlayAndWifiOverlayTurnsWifiOn() {
        WifiTestEnv.setUp(nearby, "Home")
        val a = open()
        WifiTestEnv.setGps(false)
        // The location-mode broadcast makes the activity re-check GPS and show a single
        // ExceptionFragment overlay.
        app.sendBroadcast(Intent("android.location.MODE_CHANGED"))
        idle()
        val overlay = a.supportFragmentManager.fragments.filterIsInstance<ExceptionFragment>().single()
        overlay.requireView().findViewById<View>(R.id.function)!!.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        WifiTestEnv.setGps(true)
        app.sendBroadcast(Intent("android.location.MODE_CHANGED"))
        idle()
        // The overlay is removed once GPS is back on.
        assertTrue(a.supportFragmentManager.fragments.none { it is ExceptionFragment })

        // An overlay built directly is added over the content; with Wi-Fi disabled, its button
        // reads the open-Wi-Fi label.
        val wifiOff = ExceptionFragment.create(2, "Wi-Fi")
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, wifiOff).commitNow()
        val wm = wifiOff.requireContext().getSystemService(WifiManager::class.java)!!
        wm.isWifiEnabled = false
        val button = wifiOff.requireView().findViewById<TextView>(R.id.function)!!
        assertEquals(a.getString(R.string.open_wifi_operation), button.text.toString())
        button.performClick()
        // apps may not turn Wi-Fi on (Android 10+): the system's Wi-Fi panel opens instead
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).nextStartedActivity.action)
    }
}
