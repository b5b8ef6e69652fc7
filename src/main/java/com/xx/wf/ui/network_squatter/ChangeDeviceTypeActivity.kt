/*
 * Lets the user pick a new type for one scanned device. The current type comes from the DeviceInfo
 * extra and is handed to the adapter. Clicking a row stores the choice and enables Save only when
 * it differs from the current type. Save posts a TypeChangedEvent with the chosen id and closes
 * the screen. initData uses the views looked up in initView, so it must run after that method.
 */
package com.xx.wf.ui.network_squatter

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.clickWithTrigger
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import wifi.device.TypeChangedEvent
import listener.DeviceItemClickListener
import app.device.type.DeviceType
import app.device.type.DeviceTypeMapper

class ChangeDeviceTypeActivity : BaseActivity() {
    private var rv_types: RecyclerView? = null
    private var tv_save: TextView? = null
    private var ivBack: ImageView? = null

    private var typeAdapter: TypeAdapter? = null
    private var deviceInfo: DeviceInfo? = null
    /**
     * Holds the current type id, which is handed to the adapter and compared with each click. It
     * keeps 4 when the DeviceInfo extra is missing.
     */
    private var type = 4
    private var mInfo: DeviceType? = null
    private var typesList: List<DeviceType> = mutableListOf()  // 保存所有类型

    companion object {
        private var TAG: String = ChangeDeviceTypeActivity::class.java.simpleName
        private var key = "type"
        fun start(activity: Activity, deviceInfo: DeviceInfo) {
            val intent = Intent(activity, ChangeDeviceTypeActivity::class.java)
            intent.putExtra(key, deviceInfo)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_change_device_type
    override fun initView() {
        tv_save = findViewById(R.id.tv_save)
        ivBack = findViewById(R.id.ivBack)
        rv_types = findViewById(R.id.rv_types)
    }

    override fun initEvent() {
    }

    override fun initData() {
        deviceInfo = intent.getParcelableExtra(key)
        deviceInfo?.let {
            // A type of 4, which is also this field's starting value, falls back to the
            // device's bigType.
            type = if (it.type == 4) it.bigType else it.type
        }
        tv_save?.isEnabled = false
        ivBack?.clickWithTrigger {
            finish()
        }
        rv_types?.run {
            this.layoutManager = LinearLayoutManager(this@ChangeDeviceTypeActivity)
            (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            typeAdapter = TypeAdapter()
            this.adapter = typeAdapter
            typeAdapter?.setRecyclerView(this)
            typeAdapter?.setType(type)
            typeAdapter?.setOnRvClickItemListener(object : DeviceItemClickListener<DeviceType> {
                override fun onItemClick(
                    item: DeviceType,
                    position: Int,
                    secondPosition: Int
                ) {
                    // Example: with type 3, clicking typeId 3 keeps Save disabled and clicking
                    // typeId 5 enables it. The clicked item is stored either way.
                    tv_save?.isEnabled = item.typeId != type
                    mInfo = item
                }
            })
        }

        tv_save?.clickWithTrigger {
            // mInfo is null until a row is clicked. In that case no event is posted, but the
            // screen still closes.
            mInfo?.let {
                MainApplication.postEvent(TypeChangedEvent(it.typeId))
            }
            finish()
        }

        typesList = DeviceTypeMapper.getDeviceTypes()
        typeAdapter?.setData(typesList)
    }
}
