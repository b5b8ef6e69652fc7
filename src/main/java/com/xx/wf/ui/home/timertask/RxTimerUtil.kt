/*
 * Counts timer ticks in process-wide companion state and keeps that count per calendar day in
 * preferences. startTimer disposes any running subscription, then restores today's stored count,
 * or resets it when the stored change stamp falls on another day. It then subscribes an interval
 * whose observer, on the main thread, runs the caller's block and increments tickCount. The count
 * reaches preferences only through saveTickCount, stop and resetData, and cancelTimer ends ticking
 * without saving.
 */
package com.xx.wf.ui.home.timertask

import base64.Logger
import com.xx.wf.common.utils.PreferenceUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class RxTimerUtil {
    companion object {
        private var disposable: Disposable? = null
        /**
         * Number of interval emissions since the last reset or restore; it equals seconds only
         * when startTimer was given 1000 ms.
         */
        private var tickCount = 0L
        private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

        fun cancelTimer() {
            Logger.logDebug("调用RxTimerUtil cancel")
            // With no subscription yet there is nothing to dispose.
            disposable?:return
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }

        fun getDisposable(): Disposable? {
            return disposable
        }

        fun getTickCount(): Long {
            return tickCount
        }

        fun setDisposable(newDisposable: Disposable) {
            disposable = newDisposable
        }

        fun resetData() {
            Logger.logDebug("调用RxTimerUtil resetData")
            // Zeroing both memory and the stored value means a restart later the same day also
            // restores 0.
            tickCount = 0L
            PreferenceUtils.putLong("TIMERTASK_DATE_ONLINE_TIME", tickCount)
        }

        fun saveTickCount() {
            Logger.logDebug("调用RxTimerUtil save")
            PreferenceUtils.putLong("TIMERTASK_DATE_ONLINE_TIME", tickCount)
        }

        /** Saves today's seconds; the ticker runs on until cancelTimer. */
        fun stop() = saveTickCount()

        class TimerObserver(private val block: () -> Unit) : Observer<Long> {
            // The block sees the count before this emission is added, e.g. 0 on the first tick.
            override fun onNext(t: Long) {
                block.invoke()
                tickCount++
            }
            override fun onComplete() {
            }
            override fun onError(e: Throwable) {
            }
            override fun onSubscribe(d: Disposable) {
                // subscribe(Observer) returns nothing, so capturing the Disposable here is what
                // lets cancelTimer and startTimer stop this stream.
                disposable=d
            }
        }

        fun startTimer(block: () -> Unit, delayMillis: Long) {
            Logger.logDebug("调用RxTimerUtil timer")
            if (disposable != null && disposable?.isDisposed == false) disposable!!.dispose()

            // Keep the stored online time only if it was recorded today
            val dateChange = dateFormat.format(PreferenceUtils.getLong("TIMERTASK_DATE_CHANGE", System.currentTimeMillis()))
            val dateNow = dateFormat.format(System.currentTimeMillis())
            if (dateNow == dateChange) tickCount = PreferenceUtils.getLong("TIMERTASK_DATE_ONLINE_TIME", 0)
            else resetData()
            // Stamping now makes the next startTimer compare against this run's day.
            PreferenceUtils.putLong("TIMERTASK_DATE_CHANGE", System.currentTimeMillis())

            Observable.interval(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TimerObserver(block))
        }
    }
}
