package com.xx.wf.ui.network_speed.normal

/**
 * The current download speed in Mbps, sent many times while downloading.
 */
data class DownloadingState(
    val speed: Double
) : ViewState()
