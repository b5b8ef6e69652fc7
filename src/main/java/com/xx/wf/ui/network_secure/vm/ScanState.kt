package com.xx.wf.ui.network_secure.vm

/**
 * Stateless singleton state, queued by initStep after StateSuccess.
 */
object ScanState:ViewState2()
