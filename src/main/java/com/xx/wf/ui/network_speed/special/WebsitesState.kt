package com.xx.wf.ui.network_speed.special

/**
 * Websites loaded from the raw resource.
 */
class WebsitesState(val websites: ArrayList<WebsitePingTask>) : ViewState()
