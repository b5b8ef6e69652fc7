/*
 * Option settings for AdMob ads, adding an optional ad size to the shared serializable base.
 */
package com.xx.adsdk.option

import android.util.Size

/**
 * 广告参数设置
 */
class AdmobOpt : BaseOption() {
    var adSize: Size? = null
}
