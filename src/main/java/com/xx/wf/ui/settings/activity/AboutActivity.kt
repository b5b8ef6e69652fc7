/*
 * Shows the About screen with the app version and entries for the user agreement, the privacy
 * policy and feedback. initView looks up the views and fills the title and version, and initEvent
 * attaches the click handlers. The views are nullable fields, so a handler is simply skipped when
 * findViewById finds no view with that id.
 */
package com.xx.wf.ui.settings.activity

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.common.utils.DeviceInfoUtils
import com.xx.wf.PrivacyWebListener
import com.xx.wf.UserAgreementWebListener
import com.xx.wf.ui.privacy.PrivacyWebFragment
import feedback.FeedbackDialog
import util.StatusBarUtil

class AboutActivity : BaseActivity() {

    companion object {
        private var TAG = AboutActivity::class.java.simpleName
        /**
         * Starts the screen from the caller's activity without extras.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }

    private var ivBack: ImageView? = null
    private var clUserAgreement: ConstraintLayout? = null
    private var clPrivacyPolicy: ConstraintLayout? = null
    private var clFeedback: ConstraintLayout? = null
    private var tvTitle: TextView? = null
    private var tvAppVersion: TextView? = null
    override fun initView() {
        ivBack = findViewById(R.id.ivBack)
        clUserAgreement = findViewById(R.id.clUserAgreement)
        clPrivacyPolicy = findViewById(R.id.clPrivacyPolicy)
        clFeedback = findViewById(R.id.clFeedback)
        tvTitle = findViewById(R.id.tvTitle)
        tvAppVersion = findViewById(R.id.tvAppVersion)
        tvTitle?.setText(R.string.about)
        tvAppVersion?.setText("${DeviceInfoUtils.getAppVersionName(this)}")
        // Top padding equal to the status bar height keeps the header from being drawn under the
        // status bar.
        findViewById<FrameLayout>(R.id.includeHeader)?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {

    }

    override fun initEvent() {
        // Back closes only this activity.
        ivBack?.setOnClickListener { finish() }
        clUserAgreement?.setOnClickListener {
            val url =resources.getString(R.string.setting_about_user_agreement_url)
            // Each tap builds a new dialog fragment from the URL and title resources plus its own
            // listener, shown with an empty tag, so repeated taps can stack dialogs.
            PrivacyWebFragment.newInstance(url, getString(R.string.about_user_agreement), UserAgreementWebListener()).show(supportFragmentManager, "")
        }
        clPrivacyPolicy?.setOnClickListener {
            val url = resources.getString(R.string.setting_about_privacy_url)
            PrivacyWebFragment.newInstance(url, getString(R.string.about_privacy_policy), PrivacyWebListener()).show(supportFragmentManager, "")
        }
        clFeedback?.setOnClickListener {
            // A new FeedbackDialog bound to this activity is created on every tap.
            FeedbackDialog(this)
                .show()
        }
    }
}
