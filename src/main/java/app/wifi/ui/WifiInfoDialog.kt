/*
 * Shows a bottom-anchored, full-width details sheet for one Wi-Fi scan result: signal icon, name,
 * status, BSSID, signal level, band, channel width, security, channel and, for the connected
 * network, its IP address. initViews binds the views that initData fills, so it must run first.
 * "Connected" is decided again at each use by comparing the scan result's SSID with the currently
 * connected SSID. The connect button always dismisses, and it reports to the listener only for a
 * network that is not the current one.
 */
package app.wifi.ui

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import com.wifispeed.check.R
import com.xx.wf.BaseDialog
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.DensityUtils
import com.xx.wf.common.utils.clickWithTrigger
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.ui.main.WifiHelper

class WifiInfoDialog(activity: FragmentActivity, val scanResult: ScanResult) : BaseDialog(activity, R.style.AlertDialogTheme) {

    private lateinit var stateIcon: ImageView
    private lateinit var nameText: TextView
    private lateinit var statusText: TextView
    private lateinit var closeIcon: ImageView
    private lateinit var macText: TextView
    private lateinit var signalText: TextView
    private lateinit var bandText: TextView
    private lateinit var frequencyText: TextView
    private lateinit var encryptionText: TextView
    private lateinit var channelText: TextView//信道
    private lateinit var ipText: TextView
    private lateinit var ipLayout: LinearLayout
    private lateinit var connectText: TextView

    /**
     * This is optional. Within this class it is only invoked with true, from the connect button.
     */
    private var dismissListener: OnDismissListener? = null

    fun setDismissListener(dismissListener: OnDismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * calculateSignalLevel with 3 levels buckets the RSSI into 0..2. For example, -50 dBm gives 2
     * (third icon) and -100 dBm gives 0. The connected network uses the "sel" variants of the same
     * three icons.
     */
    private fun getSignalIcon(): Int {
        if (scanResult.SSID == WifiUtil.getConnectedSsid()) {
            return when (WifiManager.calculateSignalLevel(scanResult.level, 3)) {
                0 -> R.drawable.icon_signal_intensity_sel_1
                1 -> R.drawable.icon_signal_intensity_sel_2
                2 -> R.drawable.icon_signal_intensity_sel_3
                else -> R.drawable.icon_signal_intensity_sel_1
            }
        }
        return when (WifiManager.calculateSignalLevel(scanResult.level, 3)) {
            0 -> R.drawable.icon_signal_intensity_1
            1 -> R.drawable.icon_signal_intensity_2
            2 -> R.drawable.icon_signal_intensity_3
            else -> R.drawable.icon_signal_intensity_1
        }
    }

    /**
     * Connected takes priority over saved, and saved over unconnected. Both checks match by SSID
     * only.
     */
    private fun getWifiStatusText(): String {
        return if (scanResult.SSID == WifiUtil.getConnectedSsid()) {
            MainApplication.getAppContext().resources.getString(R.string.wifi_connected)
        } else {
            val list = WifiUtil.getSavedSsids()
            if(list.contains(scanResult.SSID)){
                MainApplication.getAppContext().resources.getString(R.string.wifi_password_saved)
            }else{
                MainApplication.getAppContext().resources.getString(R.string.wifi_unconnected)
            }
        }
    }

    override fun getWindowAnimationRes(): Int {
        return -1
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_wifi_info
    }

    /**
     * ScanResult.channelWidth needs API 23, which this annotation declares for the method.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
        stateIcon.background = stateIcon.resources.getDrawable(getSignalIcon())
        nameText.text = scanResult.SSID
        statusText.text=getWifiStatusText()
        closeIcon.clickWithTrigger {
            dismiss()
        }
        macText.text = scanResult.BSSID
        // The raw RSSI number followed by the symbol string, e.g. "-60" plus the symbol.
        signalText.text=scanResult.level.toString()+signalText.resources.getString(R.string.symbol)
        bandText.text=WifiUtil.getBandName(scanResult.frequency)
        // If the bandwidth lookup throws, the exception is dropped and frequencyText keeps
        // whatever text the layout gave it.
        try {
            frequencyText.text = WifiUtil.getBandwidthName(scanResult.channelWidth)
        }catch (ex:Exception){
        }
        encryptionText.text=WifiUtil.getSecurityType(scanResult)
        channelText.text = WifiUtil.getChannelLabel(scanResult.frequency)
        // The IP row is made visible only for the connected network. Otherwise it keeps the
        // visibility set in the layout.
        if (scanResult.SSID == WifiUtil.getConnectedSsid()) {
            ipLayout.visibility = View.VISIBLE
            ipText.text=WifiHelper.getIpAddress(MainApplication.app)
        }
        if(scanResult.SSID == WifiUtil.getConnectedSsid() ){
            // For the connected network the button shows this label, and clicking it only
            // dismisses the dialog.
            connectText.text = MainApplication.getAppContext().getText(R.string.common_daemon_close_no)
        }else{
            connectText.text = MainApplication.getAppContext().getText(R.string.wifi_to_connect)
        }

        // The connected SSID is read again at click time, so the outcome follows the current
        // connection rather than the one seen when the label was set.
        connectText.clickWithTrigger {
            dismiss()
            if ( scanResult.SSID != WifiUtil.getConnectedSsid() ) {
                dismissListener?.onDismiss(true)
            }
        }

    }

    override fun initListeners() {

    }

    override fun initViews() {
        // The window can be null. When it exists, the dialog is pinned to the bottom and sized to
        // the full screen width.
        val window = window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = DensityUtils.getScreenWidth(context)
            window.attributes = layoutParams
        }
        stateIcon = findViewById(R.id.iv_state)
        nameText = findViewById(R.id.tv_name)
        statusText = findViewById(R.id.tv_status)
        closeIcon = findViewById(R.id.iv_close)
        macText = findViewById(R.id.tv_mac)
        signalText = findViewById(R.id.tv_signal_strength)
        bandText = findViewById(R.id.tv_frequency_band)
        frequencyText = findViewById(R.id.tv_signal_frequency)
        encryptionText = findViewById(R.id.tv_encryption)
        channelText = findViewById(R.id.tv_channel)
        ipLayout = findViewById(R.id.ll_ip)
        ipText = findViewById(R.id.tv_ip)
        connectText = findViewById(R.id.tv_connect)
    }

    /**
     * Receives true when the user chose to connect to a network other than the current one.
     */
    interface OnDismissListener {
        fun onDismiss(connect:Boolean)
    }
}
