/*
 * Saves one edited DeviceInfo through ArpRepository by wrapping it in a single-item list, then
 * posts an UpdateDeviceInfosEvent through MainApplication after the save call returns.
 */
package com.xx.wf.ui.network_squatter.vm

import network.arp.ArpRepository
import com.xx.wf.application.MainApplication
import com.xx.wf.common.jetpack.BaseViewModel
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import wifi.device.UpdateDeviceInfosEvent

class ChangeDeviceInfoViewModel : BaseViewModel() {
    fun updateDeviceInfo(deviceInfo: DeviceInfo) {
        val arrayList = ArrayList<DeviceInfo>()
        arrayList.add(deviceInfo)
        ArpRepository.saveDeviceList(arrayList)
        MainApplication.postEvent(UpdateDeviceInfosEvent())
    }
}
