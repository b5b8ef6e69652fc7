/*
 * Wraps one private SharedPreferences file; writes use apply, so they show in memory at once and
 * reach disk in the background. clear empties the whole file.
 */
package diamond.data

import android.content.Context
import android.content.SharedPreferences
import com.xx.wf.application.MainApplication

object PrefStore {
    private val prefs: SharedPreferences = MainApplication.getAppContext().getSharedPreferences("Diamons_r", Context.MODE_PRIVATE)

    fun clear() {
        prefs.edit().clear().apply()
    }

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }
}
