// Stand-in for the AgentWeb web-view library: its web-view client, under the name PrivacyWebFragment uses.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
