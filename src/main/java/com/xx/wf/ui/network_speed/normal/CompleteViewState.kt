/*
 * Data-free singleton ViewState case; match it with is or identity.
 */
package com.xx.wf.ui.network_speed.normal

object CompleteViewState : ViewState()
