/*
 * Single error state of the toolbox navigation, carrying no data.
 */
package com.xx.wf.ui.main.toolbox

object FunNavError : FunNavState()
