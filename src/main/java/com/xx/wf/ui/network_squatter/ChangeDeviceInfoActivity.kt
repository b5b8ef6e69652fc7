/*
 * Shows one DeviceInfo taken from the launching Intent and lets the user rename it in a fill-in
 * dialog, pick a new type on ChangeDeviceTypeActivity and toggle its unknown flag. Every edit
 * changes the same in-memory object, which is handed to the view model's updateDeviceInfo each
 * time the screen pauses. The type screen reports its choice through a TypeChangedEvent on the
 * EventBus, delivered on the main thread while this activity is registered. initView must read the
 * extra before any handler runs, and each handler that touches deviceInfo does nothing when it is
 * null.
 */
package com.xx.wf.ui.network_squatter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels

import app.device.type.DeviceTypeMapper

import base64.Logger

import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.common.utils.clickWithTrigger
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import com.xx.wf.ui.network_squatter.vm.ChangeDeviceInfoViewModel
import com.xx.wf.ui.view.FillInDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import wifi.device.TypeChangedEvent

class ChangeDeviceInfoActivity : BaseActivity() {
    /**
     * Created lazily by viewModels(), so the view model is first built when onPause saves.
     */
    private val changeDeviceInfoViewModel: ChangeDeviceInfoViewModel by viewModels()

    private var ivBack: ImageView? = null
    private var tvTitle: TextView? = null
    private var tv_device_name: TextView? = null
    private var tv_device_type: TextView? = null
    private var ll_device_name: LinearLayout? = null
    private var ll_device_type: LinearLayout? = null

    private var ll_open_known: LinearLayout? = null
    private var iv_open_known: ImageView? = null

    /**
     * The single object that the dialog, the type event and the switch all mutate; it is written
     * out only in onPause.
     */
    private var deviceInfo: DeviceInfo? = null

    companion object {
        /**
         * The DeviceInfo goes in as a Parcelable extra under key, which initView reads back with
         * getParcelableExtra.
         */
        fun start(activity: Activity, deviceInfo: DeviceInfo) {
            val intent = Intent(activity, ChangeDeviceInfoActivity::class.java)
            intent.putExtra(key, deviceInfo)
            activity.startActivity(intent)
        }

        private var TAG = ChangeDeviceInfoActivity::class.java.simpleName

        private var key = "deviceInfo"
    }

    // Maps a detailed device type to its broad category (101..105)
    private fun getBigType(type: Int): Int {
        // Traced cases: 2, 5 and 9 all give 103, 8 gives 102, 3 gives 105, and 11 or 12 give 101.
        // A value already in 101..105 comes back unchanged, and anything else, such as 4 or 7,
        // falls to 101.
        return when (type) {
            1 -> {
                104
            }

            2 -> 103
            8 -> {
                102
            }

            3 -> {
                105
            }

            9 -> {
                103
            }

            11, 12 -> {
                101
            }

            5 -> {
                103
            }

            101, 102, 103, 104, 105 -> {
                type
            }

            else -> 101
        }
    }


    private fun openNameDialog() {
        val title = resources.getString(R.string.modify_device_name)
        val hintText = resources.getString(R.string.enter_the_device_name)
        val confirmText = resources.getString(R.string.confirm1)
        // The callback receives the entered text as it, stores it in manufacturer and shows it at
        // once. It is saved only when the screen next pauses.
        FillInDialog.show(this, title, hintText, confirmText) {
            deviceInfo?.run {
                this.manufacturer = it
                tv_device_name?.text = this.manufacturer
            }
        }
    }

    private fun openTypeActivity() {
        // The result comes back as a TypeChangedEvent handled in onEventMainThread, not as an
        // activity result.
        deviceInfo?.let { ChangeDeviceTypeActivity.start(this, it) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_device_info
    }

    override fun initData() {

    }

    override fun initEvent() {

    }

    override fun initView() {
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        tv_device_name = findViewById(R.id.tv_device_name)
        tv_device_type = findViewById(R.id.tv_device_type)
        ll_device_name = findViewById(R.id.ll_device_name)
        ll_device_type = findViewById(R.id.ll_device_type)

        ll_open_known = findViewById(R.id.ll_open_known)
        iv_open_known = findViewById(R.id.iv_open_known)

        // Registered here and unregistered in onDestroy, so type changes are handled for as
        // long as this screen exists.
        EventBus.getDefault().register(this)
        ivBack?.clickWithTrigger {
            finish()
        }


        tvTitle?.text = getString(R.string.device_detail)

        // If the extra is missing, deviceInfo stays null and the name and type labels are left
        // unset.
        deviceInfo = intent.getParcelableExtra(key) as DeviceInfo?

        deviceInfo?.let {
            tv_device_name?.text = it.manufacturer
            // Type 4 is what onEventMainThread stores when the chosen type is above 100, with the
            // real value kept in bigType. So an event type of 103 is later shown here from bigType
            // 103.
            if (4 == it.type) {
                tv_device_type?.text = resources.getString(DeviceTypeMapper.getNameRes(it.bigType))
            } else {
                tv_device_type?.text = resources.getString(DeviceTypeMapper.getNameRes(it.type))
            }
        }

        ll_device_name?.clickWithTrigger {
            openNameDialog()
        }
        ll_device_type?.clickWithTrigger {
            openTypeActivity()
        }
        deviceInfo?.let {
            // The switch row is made visible only for the values 0 and 1; for any other value it
            // keeps the visibility set in the layout.
            if (it.unknown == 0 || it.unknown == 1) {
                ll_open_known?.visibility = View.VISIBLE
            }
        }

        // Draws the switch for the loaded value before any click can change it.
        updateKnownSwitch()
        iv_open_known?.clickWithTrigger(400) {
            deviceInfo?.run {
                // The flag toggles between 1 and 0, and any value other than 1 becomes 1.
                if (this.unknown == 1) {
                    this.unknown = 0
                } else {
                    this.unknown = 1
                }
            }
            updateKnownSwitch()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TypeChangedEvent) {
        Logger.logDebugTagged(TAG, "TypeChageEvent.   ")
        deviceInfo?.let {
            // For example, event type 8 gives type 8 and bigType 102, while event type 104 gives
            // type 4 and bigType 104.
            it.type = if (event.type > 100) 4 else event.type
            it.bigType = getBigType(event.type)
            // The label uses event.type directly, which matches what initView derives from type or
            // bigType after this assignment.
            tv_device_type?.text = resources.getString(DeviceTypeMapper.getNameRes(event.type))
        }
    }

    override fun onPause() {
        Logger.logDebugTagged(TAG, "onPause")
        super.onPause()
        // This runs whenever the screen leaves the foreground, including when the type screen
        // opens or the activity finishes, so the current edits are saved each time.
        deviceInfo?.let {
            changeDeviceInfoViewModel.updateDeviceInfo(it)
        }
    }

    /**
     * Shows switch_open only when unknown is 1 and switch_close for every other value.
     */
    fun updateKnownSwitch() {
        deviceInfo?.run {
            if (this.unknown == 1) {
                iv_open_known?.setImageResource(R.drawable.switch_open)
            } else {
                iv_open_known?.setImageResource(R.drawable.switch_close)
            }
        }
    }
}
