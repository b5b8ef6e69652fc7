/*
 * Data-free singleton ViewState case, distinguished from the others only by type.
 */
package com.xx.wf.ui.network_speed.normal

object IdleViewState : ViewState()
