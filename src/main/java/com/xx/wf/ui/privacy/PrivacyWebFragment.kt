/*
 * Shows a web page full-screen inside a dialog, with a title bar and a done button, using
 * AgentWeb. newInstance packs the url and title into the arguments and stores the callback on the
 * instance, and onCreate reads those arguments back. onStart stretches the dialog window and
 * clears its background, and onViewCreated builds the AgentWeb view inside the content frame and
 * loads the url. Pressing done dismisses the dialog and then calls onAgree.
 */
package com.xx.wf.ui.privacy

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.wifispeed.check.R

import java.util.Objects

/**
 使用AgentWeb加载H5
 */
class PrivacyWebFragment : DialogFragment() {
    /**
     * Set only by newInstance and kept out of the arguments bundle, so an instance recreated from
     * its arguments alone has no callback and the done button then only dismisses.
     */
    var mCallback: PrivacyAgreeCallback? = null
    private var mAgentWeb: AgentWeb? = null
    private var mWebContentView: FrameLayout? = null
    private var mUrl: String? = null
    private var mTitle: String? = null
    private var mDoneBtn: TextView? = null
    private var mTitleTv: TextView? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without arguments, both url and title stay null.
        if (args != null) {
            mUrl = args.getString("url")
            mTitle = args.getString("title")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_web_dialog_privacy, container, false)
    }

    override fun onStart() {
        super.onStart()

        // 设置dialog的宽高为屏幕的宽高
        Objects.requireNonNull<Dialog>(dialog).window?.let {
            val width = WindowManager.LayoutParams.MATCH_PARENT
            val height = WindowManager.LayoutParams.MATCH_PARENT
            //设置dialog宽高
            it.setLayout(width, height)

            //设置背景透明
            it.setBackgroundDrawable(ColorDrawable(0))
        }

        // getIdentifier returns 0 when no such resource exists; the null check also covers a
        // divider that is absent from the dialog's view tree.
        val dividerId = resources.getIdentifier("android:id/titleDivider", null, null)
        val titleDivider: View? = dialog!!.findViewById(dividerId)
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTitleTv = view.findViewById(R.id.titleView)
        mDoneBtn = view.findViewById<TextView>(R.id.privacy_btn_done)
        mDoneBtn?.setOnClickListener { v: View? ->
            dismiss()
            mCallback?.onAgree()
        }
        mTitleTv?.text = mTitle
        mWebContentView = view.findViewById<FrameLayout>(R.id.web_contentView)
        // AgentWeb inserts its own web view into mWebContentView at full size (-1 is
        // MATCH_PARENT), with the default progress indicator and a custom error layout, and go
        // starts loading mUrl.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(mWebContentView!!, FrameLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .setWebChromeClient(mWebChromeClient)
            .setWebViewClient(mWebViewClient)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK) //打开其他应用时，弹窗咨询用户是否前往其他应用？
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(mUrl)
    }

    /**
     * Property initializers run during construction, so both clients exist before onViewCreated
     * hands them to AgentWeb, even though they are declared below it.
     */
    private val mWebViewClient: WebViewClient = WebViewClient()

    private val mWebChromeClient: WebChromeClient = WebChromeClient()

    /**
     * Implemented by the caller to learn that the user pressed done.
     */
    interface PrivacyAgreeCallback {
        fun onAgree()
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, title: String, callback: PrivacyAgreeCallback): PrivacyWebFragment {
            val fragment = PrivacyWebFragment()
            val args = Bundle()
            args.putString("url", url)
            args.putString("title", title)
            fragment.arguments = args
            fragment.mCallback = callback
            return fragment
        }
    }
}
