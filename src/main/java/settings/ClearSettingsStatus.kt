/*
 * One shared instance reads and writes a single boolean preference through PreferenceUtils.
 * Nothing is cached, so each isServiceEnabled call sees the latest stored value, and true is
 * returned until a value is stored.
 */
package settings

import com.xx.wf.common.utils.PreferenceUtils

/**
 * The stored state of the settings' service switch (the resident notification service); on by
 * default.
 */
class ClearSettingsStatus private constructor() {

    fun isServiceEnabled() = PreferenceUtils.getBoolean(KEY_SERVICE_ENABLED, true)

    fun setServiceEnabled(enabled: Boolean) = PreferenceUtils.putBoolean(KEY_SERVICE_ENABLED, enabled)

    companion object {
        private const val KEY_SERVICE_ENABLED = "settings_service_enabled"
        private val instance = ClearSettingsStatus()

        @JvmStatic
        fun getInstance() = instance
    }
}
