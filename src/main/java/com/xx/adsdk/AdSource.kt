/*
 * Maps numeric ad network codes to labels; any other code, such as the 0 that optInt returns for a
 * missing source field, gives "ERROR".
 */
package com.xx.adsdk

import java.io.Serializable

object AdSource : Serializable {
    const val AD_DATA_SOURCE_ADMOB = 71
    const val AD_DATA_SOURCE_APPLOVIN_M = 72
    const val AD_DATA_SOURCE_MINTEGRAL = 73

    fun getAdSourceStr(source: Int): String {
        return when (source) {
            AD_DATA_SOURCE_ADMOB -> "admob"
            AD_DATA_SOURCE_APPLOVIN_M -> "Applovin"
            AD_DATA_SOURCE_MINTEGRAL -> "Mintegral"
            else -> {
                "ERROR"
            }
        }
    }
}
