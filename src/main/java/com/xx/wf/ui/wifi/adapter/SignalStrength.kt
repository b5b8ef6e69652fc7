/*
 * Turns a Wi-Fi signal level into the color, bar width and label that WifiAdapter draws for each
 * network row.
 */
package com.xx.wf.ui.wifi.adapter

import com.wifispeed.check.R
import com.xx.wf.application.MainApplication

// Maps a signal level to a display color, a bar width and a strength label.
fun colorStrengthFor(level: Int): ColorStrength {
    val context = MainApplication.getAppContext()
    return when {
        Math.abs(level) < 40
                -> ColorStrength(
            R.color.wifi_strength_blue
            , 140
            , context.getString(R.string.strong)
        )
        // Between 40 and 79 the width is 5600 divided by the absolute level: 50 gives 112, 70
        // gives 80, 79 gives 70.
        Math.abs(level) < 60
        -> ColorStrength(
            R.color.wifi_strength_green
            , (5600 / Math.abs(level))
            , context.getString(R.string.medium)
        )
        Math.abs(level) < 80
        -> ColorStrength(
            R.color.wifi_strength_orange
            , (5600 / Math.abs(level))
            , context.getString(R.string.weak)
        )
        // A level of exactly 80 or -80 fails every test and falls to the else branch, which gives
        // the same red result.
        Math.abs(level) > 80
                -> ColorStrength(
            R.color.wifi_strength_red
            , 60
            , context.getString(R.string.poor)
        )
        else
        -> ColorStrength(
            R.color.wifi_strength_red
            , 60
            , context.getString(R.string.poor)
        )
    }
}
