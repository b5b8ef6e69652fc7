/*
 * Holds state for the QR-making screen. createQRCode encodes a fixed link at the requested size
 * through TaskScheduler and publishes the bitmap to qrcodeMutableLiveData, or null when encoding
 * fails. The two getters read Wi-Fi state from WifiUtil.
 */
package com.xx.wf.ui.qr.make

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xx.wf.common.asynctask.TaskScheduler
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.common.wifi.WifiUtil
import qrcode.QrCodeEncoder

class QRMakeViewModel : ViewModel() {

    val qrcodeMutableLiveData: MutableLiveData<OneTimeEvent<Bitmap>?> = MutableLiveData()

    fun createQRCode(size: Int) {
        TaskScheduler.execute(Runnable {
            val builder = "https://play.google.com/store/apps/details?id=com.wifispeed.check"
            val bitmap = QrCodeEncoder.encode(builder, size)
            if (bitmap != null) {
                qrcodeMutableLiveData.setValueOnMain(OneTimeEvent(bitmap))
            } else {
                qrcodeMutableLiveData.setValueOnMain(null)
            }
        })
    }

    val connWifiName: String? get() {
        val ssid = WifiUtil.getConnectedSsid()
        // Any SSID containing the substring "unknow" is returned as null, so callers get a single
        // "no name" value.
        if (ssid.contains("unknow")) {
            return null
        }
        return ssid
    }

    val isWifiConn get() = WifiUtil.isWifiConnected()

}
