// Stand-in for the AgentWeb web-view library: its web-view client, under the name PrivacyWebFragment uses.
package com.just.agentweb

import android.webkit.WebViewClient

open class y0_2 : WebViewClient()
