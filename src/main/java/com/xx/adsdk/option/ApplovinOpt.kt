package com.xx.adsdk.option

/**
 * 广告参数设置
 */
class ApplovinOpt : BaseOption()
