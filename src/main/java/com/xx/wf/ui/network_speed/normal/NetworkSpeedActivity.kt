/*
 * Hosts MeasureSpeedFragment in its container, built from the IntentArgs that start() puts under
 * the "args" key, and is launched for a result with REQUEST_CODE.
 */
package com.xx.wf.ui.network_speed.normal

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.IntentArgs

class NetworkSpeedActivity : BaseActivity() {

    private lateinit var mMeasureSpeedFragment: MeasureSpeedFragment

    override fun getLayoutId(): Int = R.layout.activity_network_speed

    override fun initData() {

    }

    override fun initEvent() {

    }

    override fun initView() {
        mMeasureSpeedFragment =
            MeasureSpeedFragment.newInstance(intent.getParcelableExtra("args"))
        // commitNow attaches the fragment synchronously, so it is in place before initView
        // returns.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, mMeasureSpeedFragment)
            .commitNow()
        // Set before the screen can finish, since finish() sends the result. The reported result
        // code is the same value as REQUEST_CODE.
        setResult(REQUEST_CODE)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        const val REQUEST_CODE = 17

        /**
         * The caller's onActivityResult receives REQUEST_CODE as the request code; the "args" key
         * used here must match the one read in initView.
         */
        fun start(activity: Activity, args: IntentArgs) {
            val intent = Intent(activity, NetworkSpeedActivity::class.java)
            intent.putExtra("args", args)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
