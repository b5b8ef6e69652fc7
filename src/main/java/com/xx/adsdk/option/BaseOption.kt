package com.xx.adsdk.option

import java.io.Serializable

/**
 * 广告参数设置
 */
open class BaseOption : Serializable
