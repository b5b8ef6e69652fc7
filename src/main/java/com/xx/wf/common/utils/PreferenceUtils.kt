/*
 * Thin typed wrappers over one private preferences file. Every write uses apply, so the change is
 * visible at once in memory but is written to disk asynchronously.
 */
package com.xx.wf.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.xx.wf.application.MainApplication

/**
 * The app's SharedPreferences store.
 */
object PreferenceUtils {
    private const val FILE_NAME = "wifi_preferences"

    /**
     * Looked up on every access through MainApplication's context instead of being cached in a
     * field.
     */
    private val prefs: SharedPreferences
        get() = MainApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun contains(key: String) = prefs.contains(key)

    fun getBoolean(key: String, def: Boolean) = prefs.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int) = prefs.getInt(key, def)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getLong(key: String, def: Long) = prefs.getLong(key, def)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    /**
     * Returns null when def is null and the key is absent.
     */
    fun getString(key: String, def: String?) = prefs.getString(key, def)
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
