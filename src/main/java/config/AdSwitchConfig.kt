package config

import android.content.Context
import app.analytics.EventLogger

/**
 * Remote switches and install attribution. The remote-config and attribution services are not
 * part of this build: this stand-in answers with the defaults of an organic, non-paying user
 * (ads and notifications on, no paid traffic, no purchase) and logs tracked events.
 */
object AdSwitchConfig {
    var configValue: String = ""
    var isVip = false
    var isBought = false

    fun isEnabled() = true

    fun isNotifyEnabled() = true

    fun trackEvent(context: Context, name: String, params: Map<String, String>) =
        EventLogger.logEvent(name, params)

    fun getAfInited() = false
    fun getStatus() = "Organic"
    fun getPurchase() = isBought
    fun getCamp() = ""
    fun getMediaSource() = ""
}
