package com.xx.wf.ui.luck

/**
 * desc   : LuckLimit
 */

data class LuckLimit(
    val date: String = "",
    val times: Int = 0
)
