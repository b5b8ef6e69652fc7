/*
 * Debug action that opens the AppLovin mediation debugger. Logging is turned off and MAX is set as
 * the mediation provider before initializeSdk runs, and the debugger is opened last.
 */
package com.xx.wf.ui.debug

import android.content.Context

import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk

open class AppLovinDebugAction: ItemClickListener {
    override fun onClick(context: Context) {
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(false )
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX)
        AppLovinSdk.initializeSdk(
            context
        )
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }
}
