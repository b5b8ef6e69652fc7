/*
 * These objects have no fields, so each step is one shared instance and the steps are told apart
 * by identity in a when.
 */
package com.xx.wf.ui.network_secure.vm

/**
 * Stateless step states, queued by initStep in this order before DnsHijackingCheckState; each one
 * starts one check in NetworkSecureFragment.handleViewState.
 */
object EncryptionCheckState : NetworkSecureViewState()
object PhishingCheckState : NetworkSecureViewState()
object SignalStrengthCheckState : NetworkSecureViewState()
object PublicWifiCheckState : NetworkSecureViewState()
object SslCheckState : NetworkSecureViewState()

/** Queued after ArpAbnormalCheckState: shows the retest button and the Wi-Fi info card. */
object WifiInfoState : NetworkSecureViewState()
