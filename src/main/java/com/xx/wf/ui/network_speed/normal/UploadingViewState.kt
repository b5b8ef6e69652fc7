/*
 * ViewState case carrying one Double speed value, with no unit attached.
 */
package com.xx.wf.ui.network_speed.normal

data class UploadingViewState(
    val speed : Double
) : ViewState()
