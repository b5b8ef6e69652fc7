/*
 * Shows the privacy consent screen as a fragment placed inside a container. onCreateView inflates
 * the layout, and onViewCreated wires a consent checkbox and builds clickable text from a
 * '#'-delimited string resource. The agree button removes the fragment and then notifies the
 * inherited listener. The checkbox listener shows a hint text and a Lottie hint animation only
 * while the box is unchecked. The two clickable regions forward to the privacy-policy and
 * user-agreement callbacks on that same listener, and show must be called to attach the fragment
 * at all.
 */
package com.xx.wf.ui.privacy

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import app.analytics.EventLogger

import com.airbnb.lottie.LottieAnimationView
import com.wifispeed.check.R
import com.xx.wf.BasePrivacyFragment
import com.xx.wf.PrivacyViewModel

import base64.Logger

/**
 * 隐私协议弹窗,仅包含两个入口:
 * 1. 隐私协议
 * 2. 用户协议
 */
class PrivacyFragment : BasePrivacyFragment() {

    private var viewModel: PrivacyViewModel? = null

    companion object {
        fun create() : PrivacyFragment{
            return PrivacyFragment();
        }
    }

    /**
     * Removes this fragment through its parent manager; commitAllowingStateLoss lets the removal
     * proceed even after the host has saved its state, where a plain commit would throw.
     */
    fun dismiss() {
        val transaction: FragmentTransaction = parentFragmentManager.beginTransaction()
        transaction.remove(this)
        transaction.commitAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment, so it survives configuration changes but is
        // not shared with the host activity.
        viewModel = ViewModelProvider(this)[PrivacyViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_dialog, container, false)
    }

    private var mCheckBox: CheckBox? = null
    private var mTip: TextView? = null
    private var mCheckboxClicktip: LottieAnimationView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCheckBox = view.findViewById(R.id.privacy_checkbox)
        mCheckboxClicktip = view.findViewById(R.id.privacy_clicktip)
        mTip = view.findViewById(R.id.privacy_above)
        mCheckBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    //选中时,需隐藏view
                    mTip?.visibility = View.INVISIBLE
                    mCheckboxClicktip?.pauseAnimation()
                    mCheckboxClicktip?.visibility = View.INVISIBLE
                } else {
                    //未选中,需显示出来
                    mTip?.visibility = View.VISIBLE
                    mCheckboxClicktip?.playAnimation()
                    mCheckboxClicktip?.visibility = View.VISIBLE
                }
            }

        })
        // The listener is attached before this line, so if the box starts unchecked this
        // programmatic check runs it and hides the tip and the animation on first display.
        mCheckBox?.isChecked = true
        try {
            val agreement = resources.getString(R.string.privacy_dialog_content0)
            // Segments alternate plain and linked text: the second segment becomes the
            // privacy-policy link and the fourth becomes the user-agreement link, and the '#'
            // separators themselves are dropped.
            val keys = agreement.split("#")
            var text = ""
            val rangeList = arrayOfNulls<Int>(10)
            for (i in keys.indices) {
                text += keys[i]
                // rangeList[i] holds the end offset of segment i in the joined text, which is also
                // the start of segment i+1; segment lengths 5, 7, 3, 6 give offsets 5, 12, 15, 21,
                // so the privacy span covers 5..12 and the agreement span covers 15..21.
                rangeList[i] = text.length
            }
            val privacy = SpannableString(text)
            val privacyColorSpan = ForegroundColorSpan(resources.getColor(R.color.common_text_main))
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range would not
            // take on the span.
            privacy.setSpan(privacyColorSpan, rangeList[0]!!, rangeList[1]!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val privacyStyleSpan = StyleSpan(Typeface.NORMAL)
            privacy.setSpan(privacyStyleSpan, rangeList[0]!!, rangeList[1]!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val privacyClickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Logger.logDebug("PrivacyFragmentDialog 隐私协议点击")
                    mPrivacyListener?.onPrivacyPolicyClick()
                }
                // Drops the underline that ClickableSpan draws by default, so only color and style
                // mark the link.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }
            privacy.setSpan(privacyClickSpan, rangeList[0]!!, rangeList[1]!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val agreementColorSpan = ForegroundColorSpan(resources.getColor(R.color.common_text_main))
            privacy.setSpan(agreementColorSpan, rangeList[2]!!, rangeList[3]!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val agreementStyleSpan = StyleSpan(Typeface.NORMAL)
            privacy.setSpan(agreementStyleSpan, rangeList[2]!!, rangeList[3]!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val agreementClickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Logger.logDebug("PrivacyFragmentDialog 用户协议点击")
                    mPrivacyListener?.onUserAgreementClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }
            privacy.setSpan(agreementClickSpan, rangeList[2]!!, rangeList[3]!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val tvContent = view.findViewById<TextView>(R.id.privacy_content)
            tvContent.text = privacy
            // Without LinkMovementMethod the TextView does not route touches to the
            // ClickableSpans, so neither link would respond.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            val agreeBtn = view.findViewById<Button?>(R.id.privacy_btn_agree)
            agreeBtn?.setOnClickListener(View.OnClickListener {
                // 只有勾选了同意框才可继续
                if (mCheckBox?.isChecked == true) {
                    EventLogger.logEvent("policy1_click_agree")
                    // The removal is only scheduled here, before onAgree is called, so the
                    // listener runs while the transaction is pending.
                    dismiss()
                    mPrivacyListener?.onAgree()
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Attaches the fragment as an ordinary child inside containerViewId rather than as a separate
     * dialog window; commit throws if the manager has already saved its state.
     */
    fun show(manager: FragmentManager, containerViewId: Int, tag: String) {
        val transaction: FragmentTransaction = manager.beginTransaction()
        transaction.add(containerViewId, this, tag)
        transaction.commit()
    }
}
