package com.xx.wf.ui.main.toolbox

/**
 * The tool list, in grid order.
 */
class ToolboxUpdate(val items: ArrayList<ToolboxItem>) : FunNavState()
