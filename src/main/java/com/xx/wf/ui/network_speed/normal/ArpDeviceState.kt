package com.xx.wf.ui.network_speed.normal

/**
 * The number of devices found on the LAN, as text.
 */
data class ArpDeviceState(
    val arpDevice: String
) : ViewState()
