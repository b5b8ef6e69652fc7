package com.xx.wf.ui.qr.per

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.ui.qr.history.ui.main.FenteViaFragment
import com.xx.wf.ui.qr.make.QRMakeFragment

/**
 * The Wi-Fi QR tool: the make form and the history of made codes, one tab each.
 */
class QRActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, QRActivity::class.java))
        }
    }

    private lateinit var mTabMake: TextView
    private lateinit var mTabHistory: TextView

    override fun getLayoutId() = R.layout.activity_qr

    override fun initView() {
        mTabMake = findViewById<TextView>(R.id.qr_tab_make)!!
        mTabHistory = findViewById<TextView>(R.id.qr_tab_history)!!
    }

    override fun initEvent() {
        mTabMake.setOnClickListener { showTab(false) }
        mTabHistory.setOnClickListener { showTab(true) }
    }

    override fun initData() {
        val current = supportFragmentManager.findFragmentById(R.id.qr_container)
        if (current == null) showTab(false) else selectTab(current is FenteViaFragment)
    }

    private fun showTab(history: Boolean) {
        if (mTabHistory.isSelected == history && supportFragmentManager.findFragmentById(R.id.qr_container) != null) return
        selectTab(history)
        supportFragmentManager.beginTransaction()
            .replace(R.id.qr_container, if (history) FenteViaFragment.newInstance() else QRMakeFragment())
            .commitNowAllowingStateLoss()
    }

    private fun selectTab(history: Boolean) {
        mTabMake.isSelected = !history
        mTabHistory.isSelected = history
    }
}
