package com.xx.wf.ui.network_speed.special

/**
 * AD
 */
class AdState(val ad: WebsitePingTask) : ViewState()
