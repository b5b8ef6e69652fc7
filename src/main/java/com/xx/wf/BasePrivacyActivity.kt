/*
 * Holds back app start-up until the user gives privacy consent, which is stored under one
 * preference key. On first run, initView lays a consent fragment over the content view. Its agree
 * callback saves the flag, runs app initialisation, calls the subclass hook and posts a
 * PrivacyEvent. Once consent is stored, later launches skip the fragment and run initialisation
 * and the hook directly.
 */
package com.xx.wf

import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.AppInitUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.privacy.PrivacyFragment
import privacy.PrivacyEvent
import com.xx.wf.ui.privacy.PrivacyWebFragment

abstract class BasePrivacyActivity : BaseActivity() {
    private var mPrivacyFragment: PrivacyFragment? = null

    private fun showPrivacyPolicy() {
        val privacyUrl = getString(R.string.setting_about_privacy_url)
        val privacyTitle = getString(R.string.privacy_title)
        val privacyWebFragment =
            PrivacyWebFragment.newInstance(privacyUrl, privacyTitle, PrivacyWebListener())
        // Both web pages are shown with the same tag, so the fragment manager cannot tell them
        // apart by tag.
        privacyWebFragment.show(supportFragmentManager, "javaClass")
    }

    private fun showUserAgreement() {
        val userAgreementUrl = getString(R.string.setting_about_user_agreement_url)
        val userPrivacyTitle = getString(R.string.privacy_user_title)
        val privacyWebFragment = PrivacyWebFragment.newInstance(
            userAgreementUrl,
            userPrivacyTitle,
            UserAgreementWebListener()
        )
        privacyWebFragment.show(supportFragmentManager, "javaClass")
    }

    /**
     * True once the user has agreed to the privacy consent.
     */
    fun checkPrivacy(): Boolean {
        return PreferenceUtils.getBoolean("KEY_PRIVACY_AGREE", false)
    }

    override fun initView() {
        if (!checkPrivacy()) {
            mPrivacyFragment = PrivacyFragment.create()
            mPrivacyFragment?.run {
                setListener(object : BasePrivacyFragment.PrivacyListener {
                    override fun onUserAgreementClick() {
                        showUserAgreement()
                    }

                    override fun onPrivacyPolicyClick() {
                        showPrivacyPolicy()
                    }

                    // The flag is written first, so checkPrivacy already returns true by the time
                    // onAgreePrivacy and any event subscribers run.
                    override fun onAgree() {
                        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
                        AppInitUtils.init(MainApplication.app, "init")
                        onAgreePrivacy()
                        MainApplication.postEvent(PrivacyEvent())
                    }
                })
                show(supportFragmentManager, android.R.id.content, "javaClass");
            }
        } else {
            // Runs the same initialisation and hook as the agree path, but without writing the
            // flag or posting the event.
            AppInitUtils.init(MainApplication.app, "init")
            onAgreePrivacy()
        }
    }

    abstract fun onAgreePrivacy()
}
