/*
 * Builds the device scan result for display: it sorts DeviceInfo entries into GroupInfo sections
 * by bigType, adds the phone's own device with a vendor brand found from its MAC prefix, and
 * refreshes single entries from the device database. classifyDevices rebuilds mDataGroup from
 * scratch and keeps its input in vmDeviceInfos. changeInfo reads dataGroup and then regroups
 * vmDeviceInfos, so classifyDevices must have run first. Observers get results through the
 * ownDevice and classifyState LiveData. It also loads native ads and calls doFinish on the result
 * activity.
 */
package com.xx.wf.ui.network_squatter.vm

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.application.MainApplication
import com.xx.wf.common.jetpack.BaseViewModel
import com.xx.wf.db.helper.DatabaseHelper
import com.xx.wf.ui.main.WifiHelper
import com.xx.wf.ui.network_squatter.SquatterResultActivity
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import com.xx.wf.ui.network_squatter.model.GroupInfo
import adlistener.AdLoadListener
import ads.AdDisplay
import java.util.Locale
import base64.Logger
import vendor.Brand
import vendor.VendorLookup
import app.device.storage.DeviceDao
import app.device.type.DeviceTypeMapper
import network.arp.ArpRepository
import io.reactivex.rxjava3.core.Observable
import scheduling.RxSchedulers

class SquatterResultFragmentViewModel : BaseViewModel() {
    val TAG: String= SquatterResultFragmentViewModel::class.java.simpleName
    /**
     * The child is the same object held in vmDeviceInfos, so copying the database values into it
     * survives the regroup below. A changed bigType therefore moves the entry to another group.
     * Out-of-range indexes throw. If no row matches the MAC, the entry is unchanged but the groups
     * are still rebuilt.
     */
    fun changeInfo(parentPosition: Int, childPosition: Int) {
        val dataChild: DeviceInfo = dataGroup.get(parentPosition).childrens.get(childPosition)
        val deviceInfo = findDeviceInfo(dataChild.mac)
        if (deviceInfo != null) {
            dataChild.type = deviceInfo.type
            dataChild.bigType = deviceInfo.bigType
            dataChild.manufacturer = deviceInfo.manufacturer
            dataChild.unknown = deviceInfo.unknown
        }
        classifyDevices(vmDeviceInfos)
    }

    var ownDevice: MutableLiveData<DeviceInfo?> = MutableLiveData()
    var classifyState: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Exposes the very list that classifyDevices clears and refills, so any holder of it sees each
     * rebuild.
     */
    val dataGroup: MutableList<GroupInfo> get() = mDataGroup
    private val mDataGroup: MutableList<GroupInfo> = ArrayList()
    /**
     * The last list passed to classifyDevices; changeInfo regroups from it.
     */
    var vmDeviceInfos: List<DeviceInfo> = ArrayList()
    val adController: AdController = AdController.getInstance()
    var uploadSuccess: MutableLiveData<Boolean> = MutableLiveData()

    @SuppressLint("CheckResult")
    fun addOwnDevice() {
        val macAddress = WifiHelper.getWlanMacAddress()
        val ipAddress = WifiHelper.getIpAddress(MainApplication.app)
        // bigType 103 places the own device in the first group that classifyDevices builds.
        val deviceInfo = DeviceInfo(macAddress, ipAddress, 2, 103, unknown = 2)
        //查详情
        val ouiPrefixes: HashSet<String> = HashSet()
        // For example, aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF, whose first six characters are the
        // vendor key. A string shorter than 7 characters adds no prefix.
        val newMac = deviceInfo.mac.replace(":", "").uppercase(Locale.getDefault())
        if (newMac.length >= 7) {
            val prefix = newMac.subSequence(0, 6).toString()
            ouiPrefixes.add(prefix)
        }

        // Wrapping the lookup in an Observable lets RxSchedulers schedule it, and a thrown
        // exception reaches the error callback.
        val brandLookup = Observable.create<HashMap<String, Brand>> { emitter ->
            try {
                emitter.onNext(VendorLookup.loadBrands(ouiPrefixes))
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
        // Both callbacks publish ownDevice, so observers get the device with or without a brand.
        // Only success stores it through ArpRepository.
        RxSchedulers.schedule(brandLookup).subscribe({ hashMap ->
            Logger.logDebugTagged(TAG, "addOwnDevice 查询findCompanyFromTxt成功")
            if (hashMap.containsKey(newMac.take(6))) {
                val vendorBrand = hashMap[newMac.take(6)]
                deviceInfo.brand = vendorBrand?.brand.toString()
            }
            ownDevice.value = deviceInfo
            ArpRepository.insertDevice(deviceInfo)
        }, {throwable ->
            Logger.logDebugTagged(TAG, "addOwnDevice 查询findCompanyFromTxt失败")
            ownDevice.value = deviceInfo
            throwable.printStackTrace()
        })

    }

    /**
     * Example: bigTypes [104, 7, 104] give group 104 with two devices and group 101 with one, and
     * the three empty groups are removed. Any bigType not in groupTypes goes to the last group. A
     * null list throws at the !! after mDataGroup already holds five empty groups.
     */
    fun classifyDevices(deviceInfos: List<DeviceInfo>?): List<GroupInfo> {
        val groupTypes: List<Int> = listOf(103,
                104,
                102,
                105,
                101
        )
        val mobileTypes: List<Int> = listOf(9, 5, 2)
        mDataGroup.clear()
        val count: Int = groupTypes.size
        for (i in 0..<count) {
            @StringRes val nameRes = DeviceTypeMapper.getNameRes(groupTypes.get(i))
            mDataGroup.add(i, GroupInfo(nameRes,groupTypes.get(i)))
        }
        vmDeviceInfos = deviceInfos!!
        for (deviceInfo in deviceInfos) {
            val deviceBigType = deviceInfo.bigType
            // These indexes match positions in groupTypes, so reordering that list requires
            // changing them too.
            if (deviceBigType == 103) {
                mDataGroup.get(0).childrens.add(deviceInfo)
            } else if (deviceBigType == 104) {
                mDataGroup.get(1).childrens.add(deviceInfo)
            } else if (deviceBigType == 102) {
                mDataGroup.get(2).childrens.add(deviceInfo)
            } else if (deviceBigType == 105) {
                mDataGroup.get(3).childrens.add(deviceInfo)
            } else {
                mDataGroup.get(4).childrens.add(deviceInfo)
            }
        }
        // 清除 第一维度 子项长度0 的一级结构
        mDataGroup.removeAll { it.childrens.size < 1 }
        // Setting a LiveData value must happen on the main thread, so callers of this method,
        // changeInfo included, must run there.
        classifyState.value = true
        return mDataGroup
    }

    // 计算已识别设备数量
    fun countKnownDevice(deviceInfos: List<DeviceInfo>?): Int {
        var count = 0
        // Any nonzero unknown counts as recognised, and a null list gives 0. This count plus
        // countUnknownDevice always equals the list size.
        deviceInfos?.forEach {deviceInfo->
            if (deviceInfo.unknown != 0) {
               count++
            }
        }
        return count
    }

    // 计算未识别设备数量
    fun countUnknownDevice(deviceInfos: List<DeviceInfo>?): Int {
        var count = 0
        deviceInfos?.forEach { deviceInfo->
            if (deviceInfo.unknown == 0) {
                count++
            }
        }
        return count
    }

    fun findDeviceInfo(mac: String): DeviceInfo? {
        // Opens a new DatabaseHelper on every call and queries synchronously on the calling
        // thread.
        val databaseHelper = DatabaseHelper(MainApplication.getAppContext())
        val deviceDao = DeviceDao(databaseHelper)
        Logger.logDebugTagged(TAG, "查询数据库")
        return deviceDao.findByMac(mac)
    }


    fun loadNativeAd(
            activity: Activity,
            container: ViewGroup?
    ) {
        // The ad is shown into container straight from the load callback, with no separate show
        // step.
        AdController.getInstance().loadAd(AdPositionM.Companion.createNative(activity),
                object : AdLoadListener() {
                    override fun onAdLoaded(ad: AdDisplay) {
                        super.onAdLoaded(ad)
                        ad.showAd(activity, container)
                    }
                })
    }

    /**
     * Acts only on a SquatterResultActivity that is not yet destroyed; any other Activity is left
     * alone.
     */
    fun tryShowAd(activity: Activity) {
        if (activity is SquatterResultActivity) {
            if (!activity.isDestroyed){
                activity.doFinish()
            }
        }

    }
}
