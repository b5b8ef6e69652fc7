/*
 * Immutable Wi-Fi connection status: title, message, optional icon, scan flag and a three-valued
 * State.
 */
package com.xx.wf.http.model

import android.graphics.drawable.Drawable
import java.io.Serializable

data class WifiConnectInfo(
    val title: String,
    val msg: String,
    val msgIcon: Drawable?,
    val canScan: Boolean,
    val state: State
) : Serializable {
    enum class State {
        YES, NO, ERROR
    }
}
