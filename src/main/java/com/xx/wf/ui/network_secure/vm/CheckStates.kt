package com.xx.wf.ui.network_secure.vm

/**
 * Stateless step states, queued by initStep in this order before ScanState; each one starts one
 * check in NetworkSecureFragment.handleViewState.
 */
object StateEmpty : ViewState2()
object StateIdle : ViewState2()
object StateClosed : ViewState2()
object StateLoading : ViewState2()
object StateSuccess : ViewState2()

/** Queued after LoadingState: shows the retest button and the Wi-Fi info card. */
object StateFailure : ViewState2()
