/*
 * Hosts NetworkOptimizationFragment and hands it the IntentArgs received through the launch
 * intent.
 */
package com.xx.wf.ui.network_optimization

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.IntentArgs

class NetworkOptimizationActivity : BaseActivity() {
    private lateinit var networkOptimizationFragment: NetworkOptimizationFragment

    companion object {
        /**
         * Stores args under the key "args", which initView reads back with getParcelableExtra, so
         * both names must stay equal.
         */
        fun start(activity: Activity, args: IntentArgs) {
            val intent = Intent(activity, NetworkOptimizationActivity::class.java)
            intent.putExtra("args", args)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_network_optimization
    }

    override fun initData() {
    }

    override fun initView() {
        val intentArgs = intent.getParcelableExtra<IntentArgs>("args")

        networkOptimizationFragment =
            NetworkOptimizationFragment.newInstance(intentArgs)
        // replace swaps out any fragment already in the container, and commitNow applies the
        // transaction before initView returns rather than scheduling it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, networkOptimizationFragment)
            .commitNow()
    }

    override fun initEvent() {
    }
}
