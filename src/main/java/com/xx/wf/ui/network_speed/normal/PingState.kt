package com.xx.wf.ui.network_speed.normal

import com.xx.wf.http.model.SpeedResult

/**
 * The ping phase is done: speedResult holds delay, jitter and packet loss.
 */
data class PingState(
    val speedResult: SpeedResult
) : ViewState()
