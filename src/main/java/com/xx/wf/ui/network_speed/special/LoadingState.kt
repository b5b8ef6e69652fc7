package com.xx.wf.ui.network_speed.special

/**
 * Emitted once every website has been pinged.
 */
object LoadingState : ViewState()
