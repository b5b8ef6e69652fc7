/*
 * ViewState case carrying the SSID plus source and target IP strings.
 */
package com.xx.wf.ui.network_speed.normal

data class StartViewState(
    val ssid : String,
    val fromIp : String,
    val toIp : String
) : ViewState()
