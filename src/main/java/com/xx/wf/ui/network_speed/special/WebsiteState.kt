package com.xx.wf.ui.network_speed.special

/**
 * A single website whose ping state changed.
 */
class WebsiteState(val website: WebsitePingTask) : ViewState()
