/*
 * Closed root type for the toolbox navigation states that are posted to observers.
 */
package com.xx.wf.ui.main.toolbox

sealed class FunNavState
