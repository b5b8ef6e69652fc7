package com.xx.wf.ui.network_secure.vm

/**
 * Stateless singleton state, queued by initStep after DnsHijackingCheckState.
 */
object ArpAbnormalCheckState:NetworkSecureViewState()
