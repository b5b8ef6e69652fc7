package com.xx.wf.ui.network_secure.vm

/**
 * Stateless singleton state, queued by initStep after ScanState.
 */
object LoadingState:ViewState2()
