package com.xx.wf.ui.qr.result

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity

/**
 * Shows one Wi-Fi QR code. save = true when the code was just made, so it goes into the history.
 */
class QRResultActivity : BaseActivity() {

    companion object {
        const val EXTRA_DATA = "data"
        const val EXTRA_SAVE = "save"

        fun start(activity: Activity, data: String, save: Boolean) {
            activity.startActivity(
                Intent(activity, QRResultActivity::class.java)
                    .putExtra(EXTRA_DATA, data)
                    .putExtra(EXTRA_SAVE, save)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_qr_result

    override fun initEvent() {}

    override fun initData() {
        if (supportFragmentManager.findFragmentById(R.id.qr_result_container) == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.qr_result_container, QRResultFragment.newInstance(
                        intent.getStringExtra(EXTRA_DATA) ?: "", intent.getBooleanExtra(EXTRA_SAVE, false)
                    )
                )
                .commitNowAllowingStateLoss()
        }
    }
}
