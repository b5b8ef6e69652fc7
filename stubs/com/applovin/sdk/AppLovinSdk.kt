// Stand-in for the AppLovin SDK (com.applovin.sdk): no ad server is reached. The debug screen's settings
// and start-up calls do nothing; the mediation debugger has no networks to show and opens nothing.
package com.applovin.sdk

import android.content.Context

object AppLovinMediationProvider {
    const val MAX = "max"
}

class AppLovinSdkSettings {
    fun setVerboseLogging(enabled: Boolean) {}
}

class AppLovinSdk private constructor() {
    private val settings = AppLovinSdkSettings()

    fun getSettings() = settings
    fun setMediationProvider(provider: String) {}
    fun showMediationDebugger() {}

    companion object {
        /** Set by a test to make every following MAX load fail. */
        @JvmStatic
        var standInFailLoads = false

        /** Set by a test to close every following rewarded video before its reward. */
        @JvmStatic
        var standInSkipReward = false

        private val instance = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context) = instance

        @JvmStatic
        fun initializeSdk(context: Context) {}
    }
}
