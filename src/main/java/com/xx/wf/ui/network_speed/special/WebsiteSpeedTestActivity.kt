package com.xx.wf.ui.network_speed.special

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.IntentArgs
import com.xx.wf.ui.main.toolbox.ToolboxItem
import app.analytics.EventLogger

class WebsiteSpeedTestActivity : BaseActivity(), WebsiteSpeedTestFragment.RestartListener {
    private var id: ToolboxItem? = null
    private lateinit var mWebsiteSpeedTestFragment: WebsiteSpeedTestFragment

    companion object {
        fun start(activity: Activity, info: ToolboxItem, mArgs: IntentArgs) {
            val intent = Intent(activity, WebsiteSpeedTestActivity::class.java)
            intent.putExtra("args", info)
            intent.putExtra("args1", mArgs)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_website_speed

    override fun initView() {
        id = intent.getParcelableExtra("args")
        // Without the "args" extra no fragment is created, and the lateinit fragment field stays
        // unset.
        if (id != null) {
            val map = mutableMapOf<String, String>()
            map["content_type"] = (id as ToolboxItem).analyticsId
            EventLogger.logEvent("imp_view", map)
            mWebsiteSpeedTestFragment = WebsiteSpeedTestFragment.newInstance(
                id as ToolboxItem, intent.getParcelableExtra("args1")
            )
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, mWebsiteSpeedTestFragment)
                .commitNow()
        }
    }

    override fun initEvent() {

    }

    override fun initData() {
    }

    override fun onRestartTest() {
        // A restart passes empty IntentArgs, not the original "args1" extra. id!! throws if the
        // activity started without "args".
        mWebsiteSpeedTestFragment =
            WebsiteSpeedTestFragment.newInstance(id!!, IntentArgs())
        // Allowing state loss lets a restart requested after state was saved still swap the
        // fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, mWebsiteSpeedTestFragment)
            .commitNowAllowingStateLoss()
    }
}
