/*
 * Holds the coin balance in memory and writes it to preferences under one key after every add or
 * deduct. Call loadCoins or reloadCoins first: the balance starts at 0, so a write before loading
 * would replace the stored sum.
 */
package com.xx.wf.common.reward

import base64.Logger
import com.xx.wf.common.utils.PreferenceUtils

/*** 金币管理类 */
object CoinsMgr {
    enum class AwardType() {
        TABLE_SCREEN, INCENTIVE_VIDEO,
    }

    /** 当前持有金币 */
    private var totalCoins: Long = 0

    fun addCoins(coins: Long) {
        totalCoins += coins;
        PreferenceUtils.putLong("coins_sum_storage_key2", getCoins())
    }

    fun getCoins(): Long {
        return totalCoins
    }

    fun loadCoins(): Long {
        totalCoins = PreferenceUtils.getLong("coins_sum_storage_key2", 0L)
        return totalCoins
    }

    fun reloadCoins() {
        totalCoins = PreferenceUtils.getLong("coins_sum_storage_key2", 0L)
    }

    /**
     * Deduction floors at zero: a balance of 30 minus 50 gives 0.
     */
    fun deductCoins(value: Long) {
        if (totalCoins < value) {
            totalCoins = 0
        } else {
            totalCoins -= value;
        }
        PreferenceUtils.putLong("coins_sum_storage_key2", getCoins())
    }

    /**
     * Returns the award capped so the balance stays below Long.MAX_VALUE/2, without adding it.
     * With a balance of cap minus 10, an incoming 50 returns 10.
     */
    fun clampAward(incomingVal: Long): Long {
        //溢出保护,防止积分收益太多,积分被吞
        val maxLong:Long = Long.MAX_VALUE / 2
        var award = incomingVal
        val current = getCoins()
        if (maxLong - current <= incomingVal) {
            //积分收益太多,积分被吞
            award = maxLong - current
            if(award<=0){
                award = 0
            }
        }
        Logger.logDebug("应得奖励："+award)
        return award;
    }

}
