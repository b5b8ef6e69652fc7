package com.xx.wf.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.xx.wf.application.MainApplication

/**
 * The app's SharedPreferences store. The *2 names read the same values as the plain ones.
 */
object PreferenceUtils {
    private const val FILE_NAME = "wifi_preferences"

    private val prefs: SharedPreferences
        get() = MainApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun contains(key: String) = prefs.contains(key)

    fun getBoolean(key: String, def: Boolean) = prefs.getBoolean(key, def)
    fun getBoolean2(key: String, def: Boolean) = getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int) = prefs.getInt(key, def)
    fun getInt2(key: String, def: Int) = getInt(key, def)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getLong(key: String, def: Long) = prefs.getLong(key, def)
    fun getLong2(key: String, def: Long) = getLong(key, def)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getString(key: String, def: String?) = prefs.getString(key, def)
    fun getString2(key: String, def: String?) = getString(key, def)
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
