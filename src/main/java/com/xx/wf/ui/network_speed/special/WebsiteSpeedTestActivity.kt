/*
 * Hosts the website speed test fragment and passes it the toolbox item and intent args this
 * activity was started with. When the fragment asks for a restart, the activity builds a new
 * fragment in place of the old one.
 */
package com.xx.wf.ui.network_speed.special

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.IntentArgs
import com.xx.wf.ui.main.toolbox.ToolboxItem
import app.analytics.EventLogger

class WebsiteSpeedTestActivity : BaseActivity(), WebsiteSpeedTestFragment.RestartListener {
    private var item: ToolboxItem? = null
    private lateinit var mWebsiteSpeedTestFragment: WebsiteSpeedTestFragment

    companion object {
        /**
         * The keys "args" and "args1" must match the ones initView reads back.
         */
        fun start(activity: Activity, info: ToolboxItem, args: IntentArgs) {
            val intent = Intent(activity, WebsiteSpeedTestActivity::class.java)
            intent.putExtra("args", info)
            intent.putExtra("args1", args)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_website_speed

    override fun initView() {
        item = intent.getParcelableExtra("args")
        // Without an item, no fragment is shown and no view event is logged, and the lateinit
        // fragment field stays unset.
        if (item != null) {
            val map = mutableMapOf<String, String>()
            map["content_type"] = (item as ToolboxItem).analyticsId
            EventLogger.logEvent("imp_view", map)
            mWebsiteSpeedTestFragment = WebsiteSpeedTestFragment.newInstance(
                item as ToolboxItem, intent.getParcelableExtra("args1")
            )
            // commitNow applies the replace synchronously, so the fragment is attached before
            // initView returns.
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
        // A restart passes empty IntentArgs, not the original "args1" extra. item!! throws if the
        // activity started without "args".
        mWebsiteSpeedTestFragment =
            WebsiteSpeedTestFragment.newInstance(item!!, IntentArgs())
        // Allows the replace even after the activity state was saved, where commitNow would throw.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, mWebsiteSpeedTestFragment)
            .commitNowAllowingStateLoss()
    }
}
