/*
 * Drives a fixed sequence of optimization screens and the progress rows shown alongside them.
 * initStep queues the screens and publishes the first through viewState, and the timed runs and
 * the native ad load each call doNextStep when they end. The two timed runs tick every 400 ms,
 * write into the shared tasks list and post that list through networkOptimizationTasks; their Mark
 * flags make each run advance the flow once. Every Rx timer sits in one CompositeDisposable, which
 * stopProcess clears and onCleared disposes. getWifiConnectInfo separately publishes a summary of
 * the Wi-Fi connection.
 */
package com.xx.wf.ui.network_optimization.vm

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ads.AdDisplay
import adlistener.AdLoadListener
import base64.Logger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.http.model.WifiConnectInfo
import com.xx.wf.ui.main.WifiHelper
import optimization.AdViewState
import optimization.CompleteViewState
import optimization.OptimizingNetworkNodesViewState
import optimization.AfterAdViewState
import optimization.OptimizationState
import optimization.OptimizationTask
import optimization.ReduceWiFiSignalInterferenceViewState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * 网络优化viewModel
 */
class NetworkOptimizationViewModel(private val context: Application) : AndroidViewModel(
    context
) {

    /**
     * The queue of screens. doNextStep pops the head into viewState and does nothing once it is
     * empty. stopProcess clears it and stops the step timers, so that late callbacks cannot advance
     * the flow.
     */
    private val stepList = LinkedList<OptimizationState>()
    /**
     * Each value is a screen popped from stepList; observers get a new value only when doNextStep
     * finds the queue non-empty.
     */
    internal val viewState = MutableLiveData<OptimizationState>()
    val wifiConnectViewState = MutableLiveData<WifiConnectInfo>()
    /**
     * The single list all rows are written into; every post to networkOptimizationTasks passes
     * this same object, so observers receive the same reference each time and must read its
     * contents.
     */
    var tasks = mutableListOf<OptimizationTask>()
    private val compositeDisposable = CompositeDisposable()

    companion object {
        const val TAG = "NetworkOptimizationViewModel"
    }

    /**
     * 为了处理任务的
     */
    var networkOptimizationTasks = MutableLiveData<MutableList<OptimizationTask>>()

    /**
     * Each flag is set to true when its run starts and cleared on the tick that calls doNextStep,
     * so later ticks, with point still above 99, do not pop another screen.
     */
    var optimizingNetworkNodesMark = true
    var reduceWiFiSignalInterferenceMark = true


    val adController = AdController.getInstance()
    var mCacheAd: AdDisplay? = null

    /**
     * MutableLiveData.value must be set on the main thread; the timed runs reach this from
     * observers on AndroidSchedulers.mainThread().
     */
    fun doNextStep() {
        Logger.logDebugTagged(TAG, "doNextStep")
        if (stepList.isEmpty()) {
            return
        }
        viewState.value = stepList.pop()
    }


    /**
     * @desc 获取wifi连接信息
     **/
    fun getWifiConnectInfo() {
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The scan result is only passed on inside WifiConnectInfo.
        val scanStarted: Boolean = wifiManager.startScan()
        var name = wifiManager.connectionInfo.ssid
        // WifiManager reports a UTF-8 SSID wrapped in double quotes, which are stripped for
        // display.
        name = name.replace("\"", "")
        // Checked in order: connected gives YES with the stripped name and an icon; Wi-Fi enabled
        // but not connected gives NO; anything else gives ERROR. The last two show a message
        // instead of the name.
        if (WifiHelper.isWifiConnected(context)) {
            wifiConnectViewState.value = WifiConnectInfo(
                context.getString(R.string.main_open_state_connect_yes),
                name,
                AppCompatResources.getDrawable(context, R.drawable.main_current_connection),
                scanStarted,
                WifiConnectInfo.State.YES
            )
        } else if (WifiHelper.isWifiEnabled(context)) {
            wifiConnectViewState.value = WifiConnectInfo(
                context.getString(R.string.main_open_state_connect_no),
                context.getString(R.string.main_open_state_connect_msg),
                null,
                scanStarted,
                WifiConnectInfo.State.NO
            )
        } else {
            wifiConnectViewState.value = WifiConnectInfo(
                context.getString(R.string.main_open_state_connect_error),
                context.getString(R.string.main_open_state_connect_msg),
                null,
                scanStarted,
                WifiConnectInfo.State.ERROR
            )
        }
    }

    /**
     * @desc : 初始化各功能执行的顺序
     * 这里也就限定了网络优化的5个流程
     **/
    fun initStep() {
        // Clearing both lets a rerun start from an empty state. The order of adds is the order of
        // screens, and OptimizingNetworkNodesViewState is shown at once.
        stepList.clear()
        tasks.clear()
        Logger.logDebugTagged(TAG,"开始设置各功能的流程")
        stepList.add(OptimizingNetworkNodesViewState)

        //降低wifi信号干扰
        stepList.add(ReduceWiFiSignalInterferenceViewState)

        //降低异常干扰
        stepList.add(AdViewState)

        stepList.add(AfterAdViewState)
        stepList.add(CompleteViewState)//完成

        // Pops the first queued screen at once, leaving the other four for later doNextStep calls.
        doNextStep()
    }


    /**
     * Only finishes the activity, and only when it is not already destroyed.
     */
    fun tryShowAd(activity: Activity) {
        if (activity.isDestroyed) {
            return
        }
        activity.finish()
    }


    /***
     * @desc : 优化网络节点，单单是为了动画，其实没有任何做什么
     **/
    fun optimizingNetworkNodes() {
        var point = 0
        optimizingNetworkNodesMark = true
        // intervalRange emits 0 through 2000, one value every 400 ms, starting at once. Ticks 0 to
        // 4 (0 to 1600 ms) pass the currentTime*400 < 2000 test and raise point to 20, 40, 60, 80,
        // 100. Tick 5 at 2000 ms sees point > 99 and calls doNextStep. Later ticks match neither
        // branch, so the timer idles until it is cleared, disposed or emits its last value.
        compositeDisposable.add(Observable.intervalRange(0L, 2000 + 1L, 0L, 400L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ currentTime ->
                if (point > 99 && optimizingNetworkNodesMark) {
                    doNextStep()
                    optimizingNetworkNodesMark = false
                    return@subscribe
                }
                if (currentTime * 400 < 2000) {
                    point += 20
                    // When no row with id 0 exists yet, this call only appends a freshly built row
                    // and does not apply point.
                    addOptimizingNetworkTask(point)
                }
            }, { }))
    }

    fun preloadVideoAd(activity: Activity) {
    }


    /**
     *
     * @desc 降低wifi网络异常干扰，进度只是让其加载的时间
     **/
    fun reduceWiFiSignalInterference() {
        var point = 0
        reduceWiFiSignalInterferenceMark = true
        // Same schedule and trace as optimizingNetworkNodes, updating the row with id 1.
        compositeDisposable.add(Observable.intervalRange(0L, 2000 + 1L, 0L, 400L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ currentTime ->
                if (point > 99 && reduceWiFiSignalInterferenceMark) {
                    reduceWiFiSignalInterferenceMark = false
                    doNextStep()
                    return@subscribe
                }
                if (currentTime * 400 < 2000) {
                    Logger.logDebugTagged(
                        TAG,
                        "reduceWiFiSignalInterference currentTime:$currentTime  scheduleTime" + 2000
                    )
                    point += 20
                    addReduceWiFiSignalInterference(point)
                }
            }, { }))
    }

    /**
     * Finds the row with id 1, sets its progress, marks it finished at exactly 100 and posts the
     * list. If no such row exists it appends a new one and posts instead. Ids 0, 1 and 2 belong to
     * the network-node row, the interference row and the ad row.
     */
    private fun addReduceWiFiSignalInterference(point: Int) {
        for (i in 0 until tasks.size) {
            if (tasks[i].id == 1) {
                tasks[i].process = point
                if (tasks[i].process == 100) {
                    tasks[i].finished = true
                }
                networkOptimizationTasks.value = tasks
                return
            }
        }
        tasks.add(
            OptimizationTask(
                1, context.resources.getString(R.string.reduce_abnormal_interference),
                "", false, 0,
                0
            )
        )
        networkOptimizationTasks.value = tasks
    }

    /**
     * Same update-or-append pattern as addReduceWiFiSignalInterference, for the row with id 0.
     */
    private fun addOptimizingNetworkTask(point: Int) {
        for (i in 0 until tasks.size) {
            if (tasks[i].id == 0) {
                tasks[i].process = point
                if (tasks[i].process == 100) {
                    tasks[i].finished = true
                }
                networkOptimizationTasks.setValue(tasks)
                return
            }
        }
        tasks.add(OptimizationTask(0,
            context.resources.getString(R.string.optimize_network_nodes), "", false,
            0,
            0))
        networkOptimizationTasks.setValue(tasks)
    }

    fun stopProcess() {
        stepList.clear()
        // clear disposes the running timers but keeps the container usable, so a later run can add
        // new ones; dispose in onCleared makes anything added afterwards be disposed at once.
        compositeDisposable.clear()
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     *
     * 加载异常干扰结果的广告
     */
    fun loadNativeAd(activity: Activity) {
        // Each outcome advances the flow once: a loaded ad becomes an extra row with id 2 that
        // carries the AdDisplay for TaskAdapter to show, and a failure moves on without adding a
        // row.
        AdController.getInstance().loadAd(AdPositionM.createNative(activity),
            object : AdLoadListener() {
                override fun onAdLoaded(ad: AdDisplay) {
                    super.onAdLoaded(ad)

                    val task = OptimizationTask(
                        2,
                        activity.resources.getString(R.string.reduce_abnormal_interference),
                        "", true,
                        0,
                        1
                    )
                    task.adDisplay = ad
                    tasks.add(task)
                    // Adding a row changes the list size, so TaskAdapter.setData takes its
                    // full-refresh path; the post happens before doNextStep, so the ad row is
                    // already in the list when the next screen is set.
                    networkOptimizationTasks.value = tasks
                    doNextStep()
                }

                override fun onAdFailed(errorCode: Int) {
                    super.onAdFailed(errorCode)
                    //如果广告加载失败 就直接往下走
                    doNextStep()
                }
            })
    }
}
