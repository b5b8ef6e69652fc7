/*
 * Hosts NetworkSecureFragment in a single container. start() puts the IntentArgs into the intent
 * under the "args" key, and initView reads that same key and hands the value to the fragment.
 * commitNow attaches the fragment before initView returns.
 */
package com.xx.wf.ui.network_secure

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.IntentArgs

class NetworkSecureActivity  : BaseActivity(){

    private lateinit var networkSecureFragment: NetworkSecureFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_network_secure
    }

    override fun initData() {
    }

    override fun initEvent() {
    }

    override fun initView() {
        // This is null when the activity is launched without start().
        val args: IntentArgs? = intent.getParcelableExtra("args")
        networkSecureFragment = NetworkSecureFragment.newInstance(args)
        supportFragmentManager.beginTransaction().replace(R.id.container, networkSecureFragment).commitNow()
    }

    companion object {
        fun start(activity: Activity, args: IntentArgs) {
            val intent = Intent(activity, NetworkSecureActivity::class.java)
            intent.putExtra("args", args)
            activity.startActivity(intent)
        }
    }

}
