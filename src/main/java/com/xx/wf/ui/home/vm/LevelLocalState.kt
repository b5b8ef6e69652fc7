package com.xx.wf.ui.home.vm

import com.xx.wf.ui.luck.ggk.GGKInfo

/**
 * desc   : LevelLocalState
 */
data class LevelLocalState(
    val ggkInfo: GGKInfo,
    var lastLockLevel: Int
) {
}
