/*
 * Each init step writes one debug log line under the tag InitHelper naming that step, and returns
 * whatever Logger.logDebugTagged returns. The context arguments are never read, so calling the
 * steps in any order, or more than once, only adds log lines.
 */
package startup

import android.content.Context
import base64.Logger

/**
 * Start-up of the outside SDKs (crash reporting, analytics, ad networks, billing). None of those
 * services is part of this build: each step is a stand-in that only records that it ran.
 */
object InitHelper {
    fun initFirst(context: Context) = Logger.logDebugTagged("InitHelper", "initFirst")
    fun initCrash(context: Context) = Logger.logDebugTagged("InitHelper", "initCrash")
    fun initCache() = Logger.logDebugTagged("InitHelper", "initCache")
    fun initAnalytics(context: Context) = Logger.logDebugTagged("InitHelper", "initAnalytics")
    fun initAds(context: Context) = Logger.logDebugTagged("InitHelper", "initAds")
    fun initBilling(context: Context) = Logger.logDebugTagged("InitHelper", "initBilling")
    fun initNetwork(context: Context) = Logger.logDebugTagged("InitHelper", "initNetwork")
}
