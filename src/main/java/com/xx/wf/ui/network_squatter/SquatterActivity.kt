/*
 * Hosts SquatterFragment in the common fragment container and closes itself when any FinishEvent
 * is posted on the EventBus. initView creates the fragment and initData attaches it, so initView
 * must run first or the lateinit access throws. The EventBus registration made in initEvent lasts
 * until onDestroy.
 */
package com.xx.wf.ui.network_squatter

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import ads.AdDisplay

import com.wifispeed.check.R
import com.xx.wf.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import wifi.device.FinishEvent

/**
 * 盗网检测界面
 */
class SquatterActivity : BaseActivity() {

    private lateinit var squatterFragment: SquatterFragment

    private var activityLauncher: ActivityResultLauncher<Intent>? = null

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, SquatterActivity::class.java)
            activity.startActivity(intent)
        }

        private var sCacheAd: AdDisplay? = null
    }

    private fun setupFragment() {
        // The isAdded check stops the fragment being replaced again. commitNow attaches it
        // synchronously, so it is in place when initData returns.
        if (!squatterFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    squatterFragment
                )
                .commitNow()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun initData() {
        setupFragment()
    }

    override fun initEvent() {
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        squatterFragment = SquatterFragment.newInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(finishEvent: FinishEvent) {
        // The event's contents are not checked: any FinishEvent posted while this activity is
        // registered closes it.
        finish()
    }
}
