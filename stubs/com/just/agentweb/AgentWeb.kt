// Stand-in for the AgentWeb web-view library (not served by any registry): only the members that
// PrivacyWebFragment calls, under the names it calls them. It puts a plain WebView into the given
// container and loads the URL; the other builder steps (indicator, clients, error page, security,
// other-app links) are taken and kept, not re-implemented.
package com.just.agentweb

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

class AgentWeb private constructor(val webView: WebView) {

    enum class SecurityType { STRICT_CHECK }

    /** Fragment step: where the web view goes. */
    class AgentBuilder internal constructor(private val fragment: Fragment) {
        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = IndicatorBuilder(fragment, parent, layoutParams)
    }

    /** Indicator step. */
    class IndicatorBuilder internal constructor(
        private val fragment: Fragment, private val parent: ViewGroup, private val layoutParams: ViewGroup.LayoutParams
    ) {
        /**
         * No progress bar is added here, unlike AgentWeb's default indicator.
         */
        fun useDefaultIndicator() = CommonBuilder(fragment, parent, layoutParams)
    }

    /** Options step. */
    class CommonBuilder internal constructor(
        private val fragment: Fragment, private val parent: ViewGroup, private val layoutParams: ViewGroup.LayoutParams
    ) {
        private var chromeClient: WebChromeClient? = null
        private var viewClient: WebViewClient? = null

        fun setWebChromeClient(client: WebChromeClient) = apply { chromeClient = client }
        fun setWebViewClient(client: WebViewClient) = apply { viewClient = client }
        /**
         * Both arguments are ignored here, so no error layout is ever shown, unlike AgentWeb,
         * which shows the given layout when the main frame fails to load.
         */
        fun setMainFrameErrorView(errorLayout: Int, clickId: Int) = this
        fun setSecurityType(securityType: SecurityType) = this
        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = this
        fun interceptUnkownUrl() = this

        /** Creates the web view in the parent. */
        fun createAgentWeb(): PreAgentWeb {
            val webView = WebView(fragment.requireContext())
            chromeClient?.let { webView.webChromeClient = it }
            viewClient?.let { webView.webViewClient = it }
            parent.addView(webView, layoutParams)
            return PreAgentWeb(AgentWeb(webView))
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready() = ReadyAgentWeb(agentWeb)
    }

    class ReadyAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        /** Loads the URL. */
        fun go(url: String?): AgentWeb {
            agentWeb.webView.loadUrl(url ?: "")
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = AgentBuilder(fragment)
    }
}
