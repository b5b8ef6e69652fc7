/*
 * Hosts SettingsFragment in flContent and has no data or events of its own. initView replaces the
 * container with commitNow, so the fragment is attached before initView returns.
 */
package com.xx.wf.ui.settings.activity

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity

class SettingActivity : BaseActivity() {
    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {

    }

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContent, SettingsFragment.newInstance())
            .commitNow()
    }

    override fun initEvent() {

    }
}
