/*
 * Sealed root of these states, so a when over its subclasses can be exhaustive without else.
 */
package com.xx.wf.ui.network_speed.normal

sealed class ViewState
