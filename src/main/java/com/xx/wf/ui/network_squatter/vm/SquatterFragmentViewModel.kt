/*
 * Runs a local network device scan and decides when to reveal the full result list. findArpMac
 * streams client lists from ArpRepository into nowWifiResult, and both its error and completion
 * paths set isScanComplete, while adCompleteEvent sets isAdComplete. updateDisplayInfos posts
 * isDisplayInfos only once both flags are true, then resets them, so the next scan and the next ad
 * load must both finish again. getMacManufacturerList separately looks up manufacturers, persists
 * the devices and publishes the resulting DeviceInfo list to completeDeviceInfos.
 */
package com.xx.wf.ui.network_squatter.vm

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import network.arp.ArpRepository
import base64.Logger
import com.xx.wf.common.jetpack.BaseViewModel
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import scheduling.RxSchedulers
import vendor.WifiClient

class SquatterFragmentViewModel : BaseViewModel() {
    val TAG: String = "SquatterFragmentViewModel"
    var isAdComplete: Boolean = false
    var isScanComplete: Boolean = false

    //是否显示完整列表，当匹配结果和广告加载结束之后置为true
    var isDisplayInfos = MutableLiveData<Boolean>()

    //是否正在加载中
    var nowProcess = false

    //所有的结果Mac集合
    private val wifiResult: MutableList<WifiClient> = mutableListOf()

    //当前扫描到的设备列表。
    var nowWifiResult = MutableLiveData<List<WifiClient>>()

    //开始动画
    var startScanAnim = MutableLiveData<Boolean>()

    //临时缓存列表，扫描出错时仍用它刷新结果。
    var tempWifiClients: List<WifiClient> = mutableListOf()

    //扫描局域网设备，扫描完成后与广告加载状态一起决定是否显示列表
    fun findArpMac() {
        // nowProcess blocks overlapping scans and is cleared only on error or completion, so a
        // second call made while a scan is running is ignored.
        if (nowProcess) return
        nowProcess = true
        wifiResult.clear()
        startScanAnim.value = false
        // Each emission replaces the cached list, which the error path shows again; the animation
        // flag goes from false to true once per scan, on the first emission.
        RxSchedulers.schedule(ArpRepository.startScan()).subscribe({
            Logger.logErrorTagged(TAG, "findArpMac onNext=$it")
            tempWifiClients = it
            nowWifiResult.value = tempWifiClients
            if (startScanAnim.value == false)
                startScanAnim.value = true
        }, {
            it.printStackTrace()
            Logger.logErrorTagged(TAG, "findArpMac onError 原因 ${it.message}")
            // The error path shows what was found so far, like the completion path.
            nowProcess = false
            isScanComplete = true
            if (startScanAnim.value == false)
                startScanAnim.value = true
            nowWifiResult.value = tempWifiClients
            updateDisplayInfos()
        }, {
            if (startScanAnim.value == false)
                startScanAnim.value = true
            Logger.logErrorTagged(TAG, "findArpMac startScan onComplete")
            isScanComplete = true
            updateDisplayInfos()
            nowProcess = false
        }).autoDispose(this)
    }

    @SuppressLint("CheckResult")
    fun getMacManufacturerList(wifiResult: List<WifiClient>) {
        val manufacturerMacScan = ArpRepository.lookupManufacturers(wifiResult)
        RxSchedulers.schedule(
            manufacturerMacScan.flatMap { ArpRepository.persistDevices(it) }).subscribe({
            // Receives the DeviceInfo list from persistDevices; failures are only logged, so
            // completeDeviceInfos keeps its previous value.
            completeDeviceInfos.value = it
        },
            {
                it.printStackTrace()
                Logger.logErrorTagged(TAG, "getMacManufacturerList onError 原因 ${it.message}")
            }, {
                Logger.logErrorTagged(TAG, "getMacManufacturerList onComplete")
            }).autoDispose(this)

    }

    fun loadBannerAd(activity: Activity, group: ViewGroup?) {
    }

    /**
     * Marks the ad as done at once, so the display gate waits only on the scan.
     */
    fun preLoadFullAd(activity: Activity) {
        adCompleteEvent()
    }

    //广告加载结束
    fun adCompleteEvent() {
        Logger.logErrorTagged(TAG, "adCompleteEvent")
        isAdComplete = true
        updateDisplayInfos()
    }

    var completeDeviceInfos = MutableLiveData<List<DeviceInfo>>()

    fun updateDisplayInfos() {
        Logger.logErrorTagged(TAG, "isDisplayInfos isAdComplete:$isAdComplete isScanComplete:$isScanComplete")
        // Example: if the scan finishes first while the ad is pending, nothing is posted; when
        // adCompleteEvent runs later, both flags are true and the list is shown.
        if (isAdComplete && isScanComplete) {
            isAdComplete = false
            isScanComplete = false
            isDisplayInfos.value = true
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

}
