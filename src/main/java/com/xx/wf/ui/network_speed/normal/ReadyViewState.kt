/*
 * Another data-free singleton ViewState case, told apart from the others by type.
 */
package com.xx.wf.ui.network_speed.normal

object ReadyViewState : ViewState()
