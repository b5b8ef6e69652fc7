/*
 * Tracks how many blind-box plays remain today and picks coin awards. getLimitTimes reads a stored
 * JSON string from SpUtils and passes it through ParseLimitTimesFlow, whose collector turns it
 * into today's count; that count goes into times and limitTimesEvent. consumeLimitTimes lowers
 * times, writes a record stamped with today to two stores, then posts the new count. Until
 * getLimitTimes has delivered a value, times starts from MAX_TIMES.
 */
package com.xx.wf.ui.luck.box.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.wf.common.SingleLiveEvent
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.utils.SpUtils
import com.xx.wf.ui.luck.LuckLimit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import base64.Logger.logDebug
import luck.LuckGameHelper

class BlindBoxViewModel : ViewModel() {

    companion object {
        private const val MAX_TIMES = 5
    }

    /**
     * Day stamp with no time part, so a stored record matches only on the same calendar day.
     */
    private val format = SimpleDateFormat("yyyyMMdd")

    val limitTimesEvent = SingleLiveEvent<Int>()

    var times = MAX_TIMES


    /**
     * The anonymous-subclass form lets Gson see the LuckLimit type argument at runtime.
     */
    private class LimitTimesTypeToken :
        TypeToken<LuckLimit?>()

    // Turns the stored JSON into today's remaining times, falling back to MAX_TIMES
    private class ParseLimitTimesCollector(
        private val collector: FlowCollector<Int>,
        private val model: BlindBoxViewModel
    ) :
        FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            val limit = Gson().fromJson<LuckLimit?>(
                value ?: "{}",
                LimitTimesTypeToken().type
            )
            // A null string is parsed as an empty JSON object.
            val todayTimes = if (limit != null &&
                limit.date == model.format.format(Date(System.currentTimeMillis()))
            ) {
                limit.times
            } else {
                MAX_TIMES
            }
            collector.emit(
                todayTimes
            )
        }


    }

    private class ParseLimitTimesFlow(
        private val flow: Flow<String?>,
        private val model: BlindBoxViewModel
    ) :
        Flow<Int> {
        /**
         * Each string from the upstream flow becomes exactly one Int downstream.
         */
        override suspend fun collect(collector: FlowCollector<Int>) {
            flow.collect(
                ParseLimitTimesCollector(
                    collector,
                    model
                )
            )

        }
    }


    /**
     * times drops before the write, so the stored record and the event both carry the new count.
     */
    fun consumeLimitTimes() {
        times -= 1
        val newLimit = LuckLimit(
            format.format(Date(System.currentTimeMillis())),
            times
        )

        viewModelScope.launch {
            // The same JSON goes under two keys in two stores, but getLimitTimes reads back only
            // the SpUtils one.
            SpUtils.setStringData(
                SpUtils.luckBoxKey, Gson().toJson(newLimit)
            )
            PreferenceUtils.putString(
                LuckGameHelper.luckBoxKey,
                Gson().toJson(newLimit)
            )
            limitTimesEvent.setValueOnMain(times)
        }
    }

    fun getCoin(): Long {
        // Values run 0 to 99: 0–4 (5%) gives 8000, 5–14 (10%) gives 6000, 15–99 (85%) gives 4000,
        // each passed through CoinsMgr.clampAward.
        val nextInt = Random().nextInt(100)
        return when {
            nextInt < 5 -> CoinsMgr.clampAward(8000L)
            nextInt < 15 -> CoinsMgr.clampAward(6000L)
            else -> CoinsMgr.clampAward(4000L)
        }
    }

    fun getLimitTimes() {

        viewModelScope.launch {
            SpUtils.getStringData(
                SpUtils.luckBoxKey
            )
                .let {
                    ParseLimitTimesFlow(
                        it,
                        this@BlindBoxViewModel
                    )
                }
                .flowOn(Dispatchers.IO)
                .catch {
                    it.printStackTrace()
                }
                .collect {
                    logDebug("当前用户今天玩了：${it} 次盲盒")
                    times = it
                    limitTimesEvent.setValueOnMain(it)
                }
        }

    }


}
