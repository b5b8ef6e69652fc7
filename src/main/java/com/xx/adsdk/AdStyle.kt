/*
 * Lists ad format codes and their labels; the codes are not contiguous, and any unlisted code,
 * including 0, maps to "ERROR".
 */
package com.xx.adsdk

import java.io.Serializable

object AdStyle : Serializable {
    const val BANNER = 1
    const val FULL_SCREEN = 2
    const val NATIVE = 3
    const val VIDEO = 4
    const val SPLASH = 8
    const val INTERSTITIAL_FULL = 11

    /**
     * Declared apart from the others but mapped the same way below.
     */
    const val FULL_SCREEN_VIDEO = 7
    fun getAdStyleStr(style: Int): String {
        return when (style) {
            BANNER -> "BANNER"
            FULL_SCREEN -> "FULL_SCREEN"
            NATIVE -> "NATIVE"
            VIDEO -> "VIDEO"
            SPLASH -> "SPLASH"
            INTERSTITIAL_FULL -> "INTERSTITIAL_FULL"
            FULL_SCREEN_VIDEO -> "FULL_SCREEN_VIDEO"

            else -> {
                "ERROR"
            }
        }
    }
}
