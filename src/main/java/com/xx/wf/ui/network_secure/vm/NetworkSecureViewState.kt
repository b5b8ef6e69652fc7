/*
 * Sealed root for every step and ad state that viewState carries.
 */
package com.xx.wf.ui.network_secure.vm

sealed class NetworkSecureViewState
