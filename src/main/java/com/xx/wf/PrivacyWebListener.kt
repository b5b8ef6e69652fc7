/*
 * Two separate classes with the same empty onAgree, one for each policy page.
 */
package com.xx.wf

import com.xx.wf.ui.privacy.PrivacyWebFragment

/**
 * Callbacks of the two policy pages: their done button only closes the page.
 */
class PrivacyWebListener : PrivacyWebFragment.PrivacyAgreeCallback {
    override fun onAgree() {}
}

class UserAgreementWebListener : PrivacyWebFragment.PrivacyAgreeCallback {
    override fun onAgree() {}
}
