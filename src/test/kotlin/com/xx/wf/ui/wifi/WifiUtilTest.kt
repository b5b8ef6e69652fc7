/*
 * Checks WifiUtil's scan-list filtering and its security, band and channel names. It also checks
 * the colour, bar and label that colorStrengthFor gives a signal level.
 */
package com.xx.wf.ui.wifi

import com.wifispeed.check.R
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.ui.wifi.WifiTestEnv.scan
import com.xx.wf.ui.wifi.adapter.colorStrengthFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WifiUtilTest {

    @Test
    fun oneRowPerSsidConnectedFirstThenStrongest() {
        // Home is made the connected network, so it should lead the rows.
        WifiTestEnv.setUp(emptyList(), "Home")
        val list = mutableListOf(
            scan("Weak", "01", "[ESS]", -85, 2412), scan("Home", "02", "[ESS]", -75, 2412),
            scan("", "03", "[ESS]", -20, 2412), scan("Cafe", "04", "[ESS]", -60, 2412),
            scan("Cafe", "05", "[ESS]", -45, 5180), scan("Home", "06", "[ESS]", -30, 5180))
        val rows = WifiUtil.filterScanResults(list)
        // The blank-SSID scan is dropped, and Home leads as the connected network. Cafe follows at
        // its best of -45 dBm, ahead of Weak at -85.
        assertEquals(listOf("Home", "Cafe", "Weak"), rows.map { it.SSID })
        // Of Cafe's two scans, 05 at -45 beats 04 at -60, so the row keeps 05.
        assertEquals("05", rows.first { it.SSID == "Cafe" }.BSSID)
        assertEquals(0, WifiUtil.filterScanResults(mutableListOf()).size)
    }

    @Test
    fun securityBandAndChannelFromScan() {
        assertEquals("WPA2/WPA", WifiUtil.getSecurityType(scan("a", "1", "[WPA2-PSK-CCMP][WPA-PSK-TKIP][ESS]", -50, 2412)))
        assertEquals("WPA", WifiUtil.getSecurityType(scan("a", "1", "[WPA-PSK-TKIP][ESS]", -50, 2412)))
        assertEquals("WEP", WifiUtil.getSecurityType(scan("a", "1", "[WEP][ESS]", -50, 2412)))
        assertEquals("", WifiUtil.getSecurityType(scan("a", "1", "[ESS]", -50, 2412)))
        assertEquals(listOf("2.4GHz", "2.4GHz", "5GHz", "6GHz", "2.4GHz"),
            listOf(2412, 2484, 5180, 5955, 5900).map { WifiUtil.getBandName(it) })
        // Standard numbering: (2412−2407)/5 = 1 and (5180−5000)/5 = 36. The 6 GHz band restarts at
        // (5955−5950)/5 = 1, and 2484 is channel 14.
        assertEquals(listOf("Ch#1 (2412MHz)", "Ch#14 (2484MHz)", "Ch#36 (5180MHz)", "Ch#1 (5955MHz)"),
            listOf(2412, 2484, 5180, 5955).map { WifiUtil.getChannelLabel(it) })
    }

    @Test
    fun signalLevelGivesColourBarAndLabel() {
        WifiTestEnv.setUp(emptyList(), null)
        // -39 and -40 sit on either side of the blue–green edge. Blue and green both get the 140
        // bar.
        assertEquals(listOf(R.color.wifi_strength_blue, R.color.wifi_strength_green, R.color.wifi_strength_orange, R.color.wifi_strength_red),
            listOf(-39, -40, -70, -81).map { colorStrengthFor(it).color })
        assertEquals(listOf(140, 140, 80, 60), listOf(-39, -40, -70, -81).map { colorStrengthFor(it).strength })
        assertEquals(listOf("strong", "medium", "weak", "poor"), listOf(-39, -40, -70, -81).map { colorStrengthFor(it).detail })
    }
}
