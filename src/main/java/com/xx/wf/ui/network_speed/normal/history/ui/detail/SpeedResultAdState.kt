/*
 * Pairs an ad to show with an integer style value.
 */
package com.xx.wf.ui.network_speed.normal.history.ui.detail

import ads.AdDisplay

data class SpeedResultAdState(val style: Int,val ad: AdDisplay)
