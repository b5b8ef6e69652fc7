/*
 * Shows the squatter scan result in a fragment built from the DeviceInfo list passed in the
 * intent, and logs a view event. It also counts down a stored usage counter each time the screen
 * opens. Leaving by back or through doFinish posts a FinishEvent through MainApplication.
 */
package com.xx.wf.ui.network_squatter

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.application.MainApplication
import com.xx.wf.common.asynctask.TaskScheduler
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import wifi.device.FinishEvent
import kotlinx.coroutines.launch
import app.analytics.EventLogger

class SquatterResultActivity : BaseActivity() {
    private lateinit var squatterResultFragment: SquatterResultFragment
    fun doFinish() {
        MainApplication.postEvent(FinishEvent())
        // The finish waits 100 ms on the main thread, after the FinishEvent has already been
        // posted.
        TaskScheduler.postToMainDelayed({
            finish()
        }, 100)
    }

    companion object {
        private var TAG: String = SquatterResultActivity::class.java.simpleName
        private val DEVICE_INFOS = "device_infos"
        fun deviceInfosKey() = DEVICE_INFOS

        fun start(activity: Activity, list: MutableList<DeviceInfo>?) {
            val intent = Intent(activity, SquatterResultActivity::class.java)
            // The cast needs a non-null ArrayList; a null list or another MutableList type throws
            // here.
            intent.putParcelableArrayListExtra(deviceInfosKey(), list as ArrayList<DeviceInfo>)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun initEvent() {
    }

    override fun initView() {
        val deviceInfos = intent.getParcelableArrayListExtra<DeviceInfo>(deviceInfosKey()) as ArrayList<DeviceInfo>
        squatterResultFragment = SquatterResultFragment.newInstance(deviceInfos)
        supportFragmentManager.beginTransaction().replace(R.id.container, squatterResultFragment).commitNow()
        val param = mutableMapOf<String, String>()
        param["content_type"] = "detector"
        EventLogger.logEvent("inside_view", param)
    }

    override fun initData() {
        lifecycleScope.launch {
            // Takes one off KEY_SQUATTER_TIMES each time the screen opens and stops at zero: 2
            // becomes 1, and 0 stays 0.
            val times = PreferenceUtils.getInt("KEY_SQUATTER_TIMES", 0)
            if(times>0){
                PreferenceUtils.putInt("KEY_SQUATTER_TIMES", times-1)
            }
        }
    }

    override fun onBackPressed() {
        // Posts the event before the default back handling closes the screen.
        MainApplication.postEvent(FinishEvent())
        super.onBackPressed()
    }

}
