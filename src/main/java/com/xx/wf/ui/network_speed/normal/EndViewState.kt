/*
 * ViewState case carrying a finished SpeedResult with its speed unit label.
 */
package com.xx.wf.ui.network_speed.normal

import com.xx.wf.http.model.SpeedResult

data class EndViewState(
     val speedUnit: String,
     val speedResult: SpeedResult
) : ViewState()
