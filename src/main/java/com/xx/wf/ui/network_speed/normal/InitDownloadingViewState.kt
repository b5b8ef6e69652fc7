/*
 * ViewState case carrying a speed unit and a list of integer speed numbers.
 */
package com.xx.wf.ui.network_speed.normal

data class InitDownloadingViewState(
    val speedUnit : String,
    val speedNumber : List<Int>,
) : ViewState()
