/*
 * Holds one scratch card's state, namely its level, item images, theme and reward, and derives the
 * bonus check and payout from it.
 */
package com.xx.wf.ui.luck.ggk

import item.ItemInfo

data class GGKInfo(
    val level: Int = 0,
    val images: MutableList<ItemInfo> = mutableListOf(),
    var x3DrawableId: Int = -1,
    var winType: WinType = WinType.Coins,
    var reward: Int = 0,
    var coverId: Int = 1,
    var theme: Int = 0,
    var isHit: Boolean = false
) {
    enum class WinType {
        Coins,
        Dollar
    }

    /**
     * True for levels 3, 6, 9 and so on; level 0 is excluded even though 0 % 3 is 0.
     */
    fun isBonusLevel(): Boolean {
        return (level != 0 && level % 3 == 0)
    }

    /**
     * reward counts only when isHit is true, otherwise 0.
     */
    val payout get() = (if (isHit) reward else 0).toLong()


}
