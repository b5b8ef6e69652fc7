// Stand-in for the AgentWeb web-view library: the option enum PrivacyWebFragment names.
package com.just.agentweb

class DefaultWebClient {
    enum class OpenOtherPageWays { ASK }
}
