/*
 * Tracks how many lucky-wheel spins remain today and picks a coin award for each spin.
 * getLimitTimes reads a stored date-and-count record, resets the count to the maximum when the
 * date is not today, and stores the result in times. consumeLimitTimes lowers times by one and
 * writes the record back to two stores. Both methods send the new count through limitTimesEvent,
 * so getLimitTimes should run first, since times starts at the maximum.
 */
package com.xx.wf.ui.luck.wheel.vm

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
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

import luck.LuckGameHelper

class WheelViewModel : ViewModel() {
    companion object {
        private const val MAX_TIMES = 5
    }

    /**
     * Today's day key; records are matched by comparing these yyyyMMdd strings.
     */
    private val format = SimpleDateFormat("yyyyMMdd")
    val limitTimesEvent = SingleLiveEvent<Int>()

    /**
     * Holds MAX_TIMES until getLimitTimes loads the stored count.
     */
    var times = MAX_TIMES

    fun consumeLimitTimes() {
        times--
        val date = format.format(Date(System.currentTimeMillis()))
        // The record pairs today's date with the count after the decrement, so the first spin of a
        // new day stores 4.
        LuckLimit(date, times).let {
            viewModelScope.launch {
                SpUtils.setStringData(SpUtils.luckWheelKey, Gson().toJson(it))
                // Also store the record under the key used by the shared preferences helper
                PreferenceUtils.putString(
                    LuckGameHelper.luckWheelKey,
                    Gson().toJson(it)
                )
                limitTimesEvent.setValueOnMain(times)
            }
        }
    }

    /**
     * 随机获取一个奖励档位。
     */
    fun getCoin(): Long {
        // Rate is 0 to 99: values 0 to 4 (5%) give 8000, 5 to 14 (10%) give 6000, and the other
        // 85% give 4000, each passed through clampAward.
        val rate: Int = Random().nextInt(100)
        return if (rate < 5) {
            CoinsMgr.clampAward(8000L)
        } else if (rate < 15) {
            CoinsMgr.clampAward(6000L)
        } else {
            CoinsMgr.clampAward(4000L)
        }
    }

    fun getLimitTimes() {
        viewModelScope.launch {
            SpUtils.getStringData(SpUtils.luckWheelKey).map {
                // With no stored string, "{}" parses to a record with a null date, so the check
                // below yields MAX_TIMES.
                val jsonObject = it ?: "{}"
                val limit = Gson().fromJson<LuckLimit>(
                    jsonObject,
                    object : TypeToken<LuckLimit>() {}.type
                )
                // A record from another day resets the remaining times
                if ((limit?.date ?: "") != format.format(Date(System.currentTimeMillis())))
                    MAX_TIMES
                else
                    limit.times
            }
                .flowOn(Dispatchers.IO)
                .catch { cause -> cause.printStackTrace() }
                .collect {
                    Logger.logDebug( "当前用户今天玩了：$it 次幸运转盘")
                    times = it
                    limitTimesEvent.setValueOnMain(it)
                }
        }
    }
}
