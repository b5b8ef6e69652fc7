/*
 * Parcelable launch arguments that say whether to load ads and whether the launch came from a
 * push.
 */
package com.xx.wf

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class IntentArgs(
    /**
     * 是否需要加载广告
     */
    val isloadAd: Boolean = true,

    /**
     * 是否为推送
     */
    val isPush: Boolean = false
) : Parcelable
