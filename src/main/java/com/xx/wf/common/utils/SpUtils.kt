/*
 * Reads and writes app preferences through the application-wide DataStore from DataStoreProvider.
 * Each getter returns a Flow that maps every Preferences snapshot to one value and uses a default
 * when the key is absent. Each setter is a suspend function that writes its value in a single edit
 * transaction.
 */
package com.xx.wf.common.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.xx.wf.application.DataStoreProvider
import com.xx.wf.application.MainApplication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object SpUtils {
    private val userABKey = intPreferencesKey("USER_AB")

    /**
     * Emits an empty string while the key is unset, so callers cannot tell an unset key from a
     * stored empty value.
     */
    fun getStringData(key: Preferences.Key<String>): Flow<String> {
        return DataStoreProvider.getDataStore(MainApplication.app)
            .data // Flow<Preferences>
            .map { it[key] ?: "" }
    }

    suspend fun setStringData(key: Preferences.Key<String>, value: String) {
        DataStoreProvider.getDataStore(MainApplication.app).edit {
            it[key] = value
        }
    }

    /**
     * Emits -1 until a value has been stored.
     */
    fun getUserAB(): Flow<Int> {
        return DataStoreProvider.getDataStore(MainApplication.app)
            .data // Flow<Preferences>
            .map { it[userABKey] ?: -1 }
    }

    suspend fun setUserAB(value: Int) {
        DataStoreProvider.getDataStore(MainApplication.app).edit {
            it[userABKey] = value
        }
    }

    val ipDataKey = stringPreferencesKey("SP_IP_DATA")
    val slotMachineKey = stringPreferencesKey("KEY_SLOT_MACHINE")
    val luckBoxKey = stringPreferencesKey("KEY_LUCK_BOX")
    val luckWheelKey = stringPreferencesKey("KEY_LUCK_WHEEL")
}
