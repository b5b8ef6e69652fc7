// Stand-in for the AppLovin SDK (com.applovin.sdk): no ad server is reached. Settings are kept in
// memory; the mediation debugger has no networks to show and opens nothing.
package com.applovin.sdk

import android.content.Context

object AppLovinMediationProvider {
    const val MAX = "max"
}

class AppLovinSdkSettings {
    var isVerboseLoggingEnabled = false
        private set

    fun setVerboseLogging(enabled: Boolean) { isVerboseLoggingEnabled = enabled }
}

class AppLovinSdk private constructor() {
    private val settings = AppLovinSdkSettings()
    var mediationProvider: String? = null
        private set
    var isInitialized = false
        private set

    fun getSettings() = settings
    fun setMediationProvider(provider: String) { mediationProvider = provider }
    fun showMediationDebugger() {}

    companion object {
        /** Set by a test to make every following MAX load fail. */
        @JvmStatic
        var standInFailLoads = false

        private val instance = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context) = instance

        @JvmStatic
        fun initializeSdk(context: Context) { instance.isInitialized = true }
    }
}
