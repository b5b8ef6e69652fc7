/*
 * Exposes one Preferences DataStore named wifi_properties through a Context extension delegate;
 * getDataStore returns that same per-process instance for any context.
 */
package com.xx.wf.application

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// 全局单例的Preferences DataStore
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "wifi_properties")

object DataStoreProvider {
    fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore
}
