/*
 * Base fragment holding an optional listener through which privacy screens report agreement and
 * clicks on policy links.
 */
package com.xx.wf

import androidx.fragment.app.Fragment

open class BasePrivacyFragment : Fragment() {

    var mPrivacyListener: PrivacyListener? = null

    fun setListener(privacyListener: PrivacyListener) {
        mPrivacyListener = privacyListener
    }

    interface PrivacyListener {
        fun onUserAgreementClick()
        fun onPrivacyPolicyClick()
        fun onAgree()
    }
}
