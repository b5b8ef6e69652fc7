/*
 * Tracks how many slot-machine plays remain today, saving the count as date-stamped JSON and
 * pushing each new value through a single-shot live event. It also draws a random reward tier and
 * turns it into a capped coin amount. getLimitTimes loads the saved record and resets to MAX_TIMES
 * when its date isn't today. consumeLimitTimes lowers the shared `times` field and saves it again.
 * Call getLimitTimes before consumeLimitTimes, or the decrement starts from MAX_TIMES.
 */
package com.xx.wf.ui.luck.tiger.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base64.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.wf.common.SingleLiveEvent
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.utils.SpUtils
import com.xx.wf.ui.luck.LuckLimit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import luck.LuckGameHelper
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

class SlotMachineViewModel: ViewModel(){


    private val MAX_TIMES = 8
    /**
     * Day key for the saved record; because it is compared as a string, any change of calendar day
     * restores the full count.
     */
    val format = SimpleDateFormat("yyyyMMdd")

    private val limitTimesEvent = SingleLiveEvent<Int>()


    var times  =  MAX_TIMES

    companion object


    /**
     * Tiers 0–4 pay falling amounts; any other value, including tier 5, pays 3000. Each amount
     * passes through CoinsMgr.clampAward.
     */
    fun getCoin(reward:Int): Long {

        when(reward){
            0 -> return CoinsMgr.clampAward(50000)
            1 -> return CoinsMgr.clampAward(20000)
            2 -> return CoinsMgr.clampAward(10000)
            3 -> return CoinsMgr.clampAward(8000)
            4 -> return CoinsMgr.clampAward(5000)
            else -> {
                return CoinsMgr.clampAward(3000)
            }
        }
    }

    fun consumeLimitTimes(){

        times -- ;

        val currentTimeMillis = System.currentTimeMillis()
        val date = format.format(Date(currentTimeMillis))
        // Stamping today's date means getLimitTimes honours this count only until the day changes.
        val limitData = LuckLimit(date, times)
        viewModelScope.launch {
                // The same JSON goes to two stores, but getLimitTimes reads back only the SpUtils
                // key.
                SpUtils.setStringData(SpUtils.slotMachineKey,Gson().toJson(limitData) )
                PreferenceUtils.putString(LuckGameHelper.slotMachineKey,Gson().toJson(limitData))
                limitTimesEvent.setValueOnMain(times)
        }
    }

    fun getReward(): Int {
       // nextInt(100) gives 0..99, so tiers 0–4 each have a 1% chance and tier 5 has 95%.
       return  when (Random.nextInt(100)) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> {
                5
            }
        }
    }

    fun getLimitTimesEvent(): SingleLiveEvent<Int> {
        return limitTimesEvent
    }

    fun getLimitTimes() {
        viewModelScope.launch {

            SpUtils.getStringData(SpUtils.slotMachineKey)
                    .map {
                        // A null stored string is parsed as an empty JSON object rather than
                        // passed on as null.
                        val limitData = Gson().fromJson<LuckLimit>(
                            it ?: "{}",
                            object : TypeToken<LuckLimit>() {}.type
                        )
                        var newTimes = MAX_TIMES

                        if (limitData != null) {
                            val date = format.format(Date(System.currentTimeMillis()))
                            //if same date, get times know, if diff date, get times unknow
                            newTimes = if (limitData.date == date) { //同一天时间，直接把次数返回
                                limitData.times
                            } else {
                                MAX_TIMES
                            }
                        }

                        return@map newTimes
                    }

                    .flowOn(Dispatchers.IO)
                    .catch { it.printStackTrace() }
                    .collect {
                        Logger.logDebug("当前用户今天玩了：${it} 次老虎机")
                        // Overwrites the shared count so later consumeLimitTimes calls decrement
                        // the loaded value.
                        times = it
                        limitTimesEvent.setValueOnMain(times)
                    }

        }
    }


}
