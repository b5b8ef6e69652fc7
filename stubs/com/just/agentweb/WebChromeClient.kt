// Stand-in for the AgentWeb web-view library: its chrome client, under the name PrivacyWebFragment uses.
package com.just.agentweb

open class WebChromeClient : android.webkit.WebChromeClient()
