/*
 * Last queued step: popped after WifiInfoState, leaving stepList empty.
 */
package com.xx.wf.ui.network_secure.vm

object DoneState:NetworkSecureViewState()
