/*
 * Drives a network-security screen through a queue of view states, one timed check per step, and
 * publishes each check's progress and a running score through LiveData. initStep fills stepList
 * and emits the first state. Each check method starts a 200 ms Rx interval that raises its task's
 * progress by 20 per tick; once progress reaches 100 it calls doNextStep to pop the next state and
 * adds its points to mScore. Progress comes from the timer alone; only the encryption and signal
 * checks read WifiUtil, and only to reach 100 one tick sooner. The checks write the shared
 * LiveData from main-thread callbacks, and initStep, doNextStep and stopProcess call setValue too,
 * so callers must be on the main thread.
 */
package com.xx.wf.ui.network_secure.vm

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ads.AdDisplay
import adlistener.AdRequestListener
import base64.Logger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.wifi.WifiUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class NetworkSecureViewModel(private val context: Application) : AndroidViewModel(context) {


    /**
     * Always set to the same tasks list object, so observers get the live mutable list rather than
     * a snapshot, resent in full on each update.
     */
    var networkSecureTasks = MutableLiveData<List<NetworkSecureTask>>()
    /**
     * Used as a FIFO queue: pop takes the head, so states come out in the order initStep adds
     * them.
     */
    private val stepList = LinkedList<NetworkSecureViewState>()
    /**
     * Carries step states from doNextStep and AdLoadedState from loadNativeAd, so an ad state can
     * arrive between two steps.
     */
    internal val viewState = MutableLiveData<NetworkSecureViewState>()
    /**
     * An entry is added on a check's first tick and found later by id (0 encryption, 1 phishing, 2
     * signal, 3 public, 4 SSL, 5 DNS, 6 ARP); initStep empties it, stopProcess does not.
     */
    var tasks = mutableListOf<NetworkSecureTask>()
    /**
     * Running total behind score; the seven checks add 20, 20, 20, 10, 10, 10 and 10, so a full
     * run ends at 100.
     */
    var mScore = 0
    var score = MutableLiveData<Int>()
    /**
     * Holds every check's interval subscription so stopProcess and onCleared can cancel them.
     */
    private val compositeDisposable = CompositeDisposable()
    private val mAdController = AdController.getInstance()
    private var mCacheAd: AdDisplay? = null // 缓存广告

    /**
     * Resets tasks and score, queues the nine states, then emits EncryptionCheckState at once. The
     * rest are emitted one at a time as checks finish.
     */
    fun initStep() {
        // Clearing first keeps a second initStep from queuing its states behind the leftovers of
        // the last run.
        stepList.clear()
        tasks.clear()
        mScore = 0
        // This setValue, and the one in doNextStep, mean initStep must be called on the main
        // thread.
        score.value = 0
        Logger.logDebugTagged(TAG, "开始设置各功能的流程")
        stepList.add(EncryptionCheckState)
        stepList.add(PhishingCheckState)
        stepList.add(SignalStrengthCheckState)
        stepList.add(PublicWifiCheckState)
        stepList.add(SslCheckState)

        stepList.add(DnsHijackingCheckState)
        stepList.add(ArpAbnormalCheckState)
        stepList.add(WifiInfoState)
        stepList.add(DoneState)

        doNextStep()

    }

    /**
     * Requests a native ad. A failure only logs the code and leaves viewState alone; a success
     * emits AdLoadedState.
     */
    fun loadNativeAd(activity: Activity) {
        AdController.getInstance().loadAd(AdPositionM.createNative(activity), object : AdRequestListener<AdDisplay> {

            override fun onAdFailed(errorCode: Int) {
                Logger.logDebug("errorcode : {$errorCode}")
            }

            override fun onAdLoaded(ad: AdDisplay) {
                viewState.setValueOnMain(AdLoadedState(ad))
            }

        })
    }

    /**
     * Finds the task with id 6, sets its progress and marks it done at 100; because forEach is
     * inline, the return leaves the whole method. If no entry exists yet, a new one is built
     * without this call's process value, so the first tick's 20 is not stored and the next call,
     * with 40, is the first to set progress.
     */
    private fun addARPAbnormalCheck(process: Int) {
        tasks.forEach {
            if (it.id == 6) {
                it.process = process
                if (it.process == 100) {
                    it.state = true
                }
                // Resends the same list so observers redraw after the change made in place.
                networkSecureTasks.value = tasks
                return
            }
        }
        tasks.add(
            NetworkSecureTask(
                6,
                context.resources.getString(R.string.check_arp_abnormal),
                "", false, 0
            )
        )
        networkSecureTasks.value = tasks
    }

    /**
     * Works like addARPAbnormalCheck, for id 5.
     */
    private fun addDNSHijackingCheck(process: Int) {
        tasks.forEach {
            if (it.id == 5) {
                it.process = process
                if (it.process == 100) {
                    it.state = true
                }
                networkSecureTasks.value = tasks
                return
            }
        }
        tasks.add(
            NetworkSecureTask(
                5,
                context.resources.getString(R.string.check_dns_abnormal),
                "", false, 0
            )
        )
        networkSecureTasks.value = tasks
    }

    /**
     * Works like addARPAbnormalCheck, for id 0; wiFiEncryptedCheck may pass 100 as early as tick
     * 3.
     */
    private fun addWiFiEncryptedCheck(process: Int) {
        tasks.forEach {
            if (it.id == 0) {
                it.process = process
                if (it.process == 100) {
                    it.state = true
                }
                networkSecureTasks.value = tasks
                return
            }
        }
        tasks.add(
            NetworkSecureTask(
                0,
                context.resources.getString(R.string.check_encrypted_wiFi),
                "", false, 0
            )
        )
        networkSecureTasks.value = tasks
    }

    /**
     * Works like addARPAbnormalCheck, for id 3.
     */
    private fun addPublicWiFiCheck(process: Int) {

        tasks.forEach {
            if (it.id == 3) {
                it.process = process
                if (it.process == 100) {
                    it.state = true
                }
                networkSecureTasks.value = tasks
                return
            }
        }
        tasks.add(
            NetworkSecureTask(
                3,
                context.resources.getString(R.string.check_public_wifi_abnormal),
                "", false, 0
            )
        )
        networkSecureTasks.value = tasks
    }

    /**
     * Works like addARPAbnormalCheck, for id 1.
     */
    private fun addPhishingWiFiCheck(process: Int) {
        tasks.forEach {
            if (it.id == 1) {
                it.process = process
                if (it.process == 100) {
                    it.state = true
                }
                networkSecureTasks.value = tasks
                return
            }
        }
        tasks.add(
            NetworkSecureTask(
                1,
                context.resources.getString(R.string.check_fishing_wiFi),
                "", false, 0
            )
        )
        networkSecureTasks.value = tasks
    }

    /**
     * Works like addARPAbnormalCheck, for id 4.
     */
    private fun addSSLMiddleManAttacksCheck(process: Int) {
        tasks.forEach {
            if (it.id == 4) {
                it.process = process
                if (it.process == 100) {
                    it.state = true
                }
                networkSecureTasks.value = tasks
                return
            }
        }
        tasks.add(
            NetworkSecureTask(
                4,
                context.resources.getString(R.string.check_ssl_abnormal),
                "", false, 0
            )
        )
        networkSecureTasks.value = tasks
    }

    /**
     * Works like addARPAbnormalCheck, for id 2; wiFiSignalStrengthCheck may pass 100 at tick 3.
     */
    private fun addWiFiSignalStrengthCheck(process: Int) {
        tasks.forEach {
            if (it.id == 2) {
                it.process = process
                if (it.process == 100) {
                    it.state = true
                }
                networkSecureTasks.value = tasks
                return
            }
        }
        tasks.add(
            NetworkSecureTask(
                2,
                context.resources.getString(R.string.check_signal_abnormal),
                "", false, 0
            )
        )
        networkSecureTasks.value = tasks
    }

    /**
     * Each of ticks 0 to 4 adds 20, so result goes 20, 40, 60, 80, 100. The next call after
     * that advances the step once and adds this check's points.
     */
    fun ARPAbnormalCheck() {
        var result = 0
        var isAdd = true
        // Ticks 0 to 1000 arrive every 200 ms, the first at once. After tick 5 every branch is
        // skipped, so the subscription idles until tick 1000, about 200 s in, unless stopProcess
        // or onCleared removes it.
        val disposable: Disposable =
            Observable.intervalRange(0, 1000 + 1L, 0, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { tick: Long ->
                        if (result > 99 && isAdd) {
                            // Runs once, on tick 5, the first tick after result reached 100; the
                            // next state is popped before the score changes.
                            doNextStep()
                            mScore += 10
                            score.value = mScore
                            // Without this flag every later tick would see result 100 again, pop
                            // another state and add the points again.
                            isAdd = false
                            return@subscribe
                        }
                        // From tick 5 on, 5 * 200 = 1000 is not below 1000, so progress
                        // stops rising.
                        if (tick * 200 < 1000) {
                            result += 20
                            addARPAbnormalCheck(result)

                        }
                    }
                ) { e: Throwable? -> }
        // Nothing else holds this Disposable, so registering it is the only way stopProcess and
        // onCleared can stop the timer.
        compositeDisposable.add(disposable)

    }

    /**
     * Same timing as ARPAbnormalCheck: the DNS row (id 5) reaches 100 at tick 4, and tick 5
     * advances the step and adds 10.
     */
    fun DNSHijackingCheck() {
        var isAdd = true

        var result = 0
        val disposable: Disposable =
            Observable.intervalRange(0, 1000 + 1L, 0, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { tick: Long ->
                        if (result > 99 && isAdd) {
                            doNextStep()
                            mScore += 10
                            score.value = mScore
                            isAdd = false
                            return@subscribe
                        }
                        if (tick * 200 < 1000) {
                            result += 20
                            addDNSHijackingCheck(result)

                        }
                    }
                ) { e: Throwable? -> }
        compositeDisposable.add(disposable)
    }

    /**
     * Pops the head of stepList into viewState. The empty check keeps pop from throwing
     * NoSuchElementException once DoneState has gone out, so extra calls do nothing.
     */
    fun doNextStep() {
        if (stepList.isEmpty()) return
        viewState.value = stepList.pop()
    }

    /**
     * Every check adds its subscription to compositeDisposable; stopProcess clears it and this
     * disposes it.
     */
    override fun onCleared() {
        // Unlike the clear in stopProcess, dispose also cancels anything added afterwards at once.
        compositeDisposable.dispose()
        super.onCleared()
    }


    /**
     * Phishing row (id 1) on the same timer: 100 at tick 4, then tick 5 advances the step and adds
     * 20 points.
     */
    fun phishingWiFiCheck() {
        var isAdd = true

        var result = 0
        val disposable: Disposable =
            Observable.intervalRange(0, 1000 + 1L, 0, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { tick: Long ->

                        if (result > 99 && isAdd) {
                            doNextStep()
                            mScore += 20
                            score.value = mScore
                            isAdd = false
                            return@subscribe
                        }
                        if (tick * 200 < 1000) {
                            result += 20
                            addPhishingWiFiCheck(result)

                        }
                    }
                ) { e: Throwable? -> }
        compositeDisposable.add(disposable)
    }

    fun preloadAd(activity: Activity) {

    }

    /**
     * Public WiFi row (id 3) on the same timer; adds 10 points when it advances.
     */
    fun publicWiFiCheck() {
        var isAdd = true

        var result = 0
        val disposable: Disposable =
            Observable.intervalRange(0, 1000 + 1L, 0, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { tick: Long ->
                        if (result > 99 && isAdd) {
                            doNextStep()
                            mScore += 10
                            score.value = mScore
                            isAdd = false
                            return@subscribe
                        }
                        if (tick * 200 < 1000) {
                            result += 20
                            addPublicWiFiCheck(result)

                        }
                    }
                ) { e: Throwable? -> }
        compositeDisposable.add(disposable)
    }

    /**
     * SSL row (id 4) on the same timer; adds 10 points when it advances.
     */
    fun SSLMiddleManAttacksCheck() {
        var isAdd = true

        var result = 0
        val disposable: Disposable =
            Observable.intervalRange(0, 1000 + 1L, 0, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { tick: Long ->
                        if (result > 99 && isAdd) {
                            doNextStep()
                            mScore += 10
                            score.value = mScore
                            isAdd = false
                            return@subscribe
                        }
                        if (tick * 200 < 1000) {
                            result += 20
                            addSSLMiddleManAttacksCheck(result)

                        }
                    }
                ) { e: Throwable? -> }
        compositeDisposable.add(disposable)
    }

    /**
     * Empties the step queue and stops the running check, so nothing advances until initStep.
     * tasks are left as they are.
     */
    fun stopProcess() {
        stepList.clear()
        // Uses clear rather than dispose, so the container still accepts subscriptions from checks
        // run after the next initStep.
        compositeDisposable.clear()
        // Score drops to 0 while finished tasks keep their progress, because tasks is not touched
        // here.
        mScore = 0
        score.value = 0
    }

    companion object {
        const val TAG = "NetworkSecureViewModel"
    }

    /**
     * Shows no ad: it only finishes the activity, and skips even that when the activity is already
     * destroyed.
     */
    fun tryShowAd(activity: Activity) {
        if(!activity.isDestroyed){
            activity.finish()
        }
    }

    /**
     * Encryption row (id 0). If WifiUtil.isSecured() is true at tick 3, result jumps from 80 to
     * 100, so tick 4 advances the step and adds 20 instead of tick 5.
     */
    fun wiFiEncryptedCheck() {
        var result = 0
        var isAdd = true
        val disposable: Disposable =
            Observable.intervalRange(0, 1000 + 1L, 0, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //回调线程，不可在IO中调。
                .subscribe({ tick: Long? ->
                    if (result > 99 && isAdd) {
                        doNextStep()
                        mScore += 20
                        score.value = mScore
                        isAdd = false
                        return@subscribe
                    }
                    // RxJava 3 never emits null, so the !! does not throw; the test lets ticks 0
                    // to 4 through.
                    if (tick!! * 200 < 1000) {
                        Logger.logDebugTagged(
                            TAG,
                            "currentTime:$tick  scheduleTime:${1000}"
                        )
                        result += 20
                        // On tick 4 result is 100 whatever isSecured returns, so the WifiUtil
                        // answer only changes timing on tick 3.
                        if (result > 70 && WifiUtil.isSecured()) {
                            result = 100
                            addWiFiEncryptedCheck(result)
                        }
                        // After the early jump this repeats the same update with 100.
                        addWiFiEncryptedCheck(result)

                    }
                }) { e: Throwable? -> }
        compositeDisposable.add(disposable)
    }

    /**
     * Signal row (id 2). If the signal level is above 2 at tick 3, the row reaches 100 there and
     * advances at tick 4, otherwise at tick 5; it adds 20 points either way.
     */
    fun wiFiSignalStrengthCheck() {
        var result = 0
        var isAdd = true
        val disposable: Disposable =
            Observable.intervalRange(0, 1000 + 1L, 0, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { tick: Long ->

                        if (result > 99 && isAdd) {
                            doNextStep()
                            mScore += 20
                            score.value = mScore
                            isAdd = false
                            return@subscribe
                        }
                        if (tick * 200 < 1000) {
                            result += 20
                            if (result > 70 && WifiUtil.getSignalLevel() > 2) {
                                result = 100
                                addWiFiSignalStrengthCheck(result)
                            }
                            addWiFiSignalStrengthCheck(result)

                        }
                    }
                ) { e: Throwable? -> }
        compositeDisposable.add(disposable)
    }
}
