package com.xx.wf.ui.network_speed.normal

import ads.AdDisplay

/**
 * A loaded ad for the test screen: style 1 goes into the banner, 3 into the result's native slot.
 */
data class AdState(val style: Int, val ad: AdDisplay) : ViewState()
