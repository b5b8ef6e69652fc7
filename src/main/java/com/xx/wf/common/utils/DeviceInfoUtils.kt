/*
 * Reads device facts from system services (country, SIM state, network type and app version), plus
 * today's date key.
 */
package com.xx.wf.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DeviceInfoUtils {

    /** Country of the SIM, else of the network, else of the locale; upper case. */
    fun getCountryCode(context: Context): String {
        // The safe cast gives null if the service is missing, which falls through to the locale.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty ISO strings count as missing, so the next source is tried; for example SIM "" and
        // network "fr" gives "FR".
        val code = tm?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: tm?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return code.uppercase(Locale.US)
    }

    fun isSimReady(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A null manager compares unequal, so the result is false.
        return tm?.simState == TelephonyManager.SIM_STATE_READY
    }

    /** Today as yyyyMMdd, the key of daily counters. */
    fun getCurrentDate(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /** 0 no network, 1 Wi-Fi, 2 mobile (or any other transport). */
    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the currently active network is considered.
        val info = cm.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> 0
            // Any connected transport other than Wi-Fi, such as Ethernet, reports 2.
            info.type == ConnectivityManager.TYPE_WIFI -> 1
            else -> 2
        }
    }

    fun getAppVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
