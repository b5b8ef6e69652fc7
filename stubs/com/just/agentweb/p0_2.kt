// Stand-in for the AgentWeb web-view library: its chrome client, under the name PrivacyWebFragment uses.
package com.just.agentweb

import android.webkit.WebChromeClient

open class p0_2 : WebChromeClient()
