/*
 * Holds one list row. It is either a website to ping or, with itemType 1 and an ad, an ad row. Its
 * state and ping are updated in place as pinging runs, and equality and hashing use only id.
 */
package com.xx.wf.ui.network_speed.special

import ads.AdDisplay
import androidx.annotation.DrawableRes

data class WebsitePingTask constructor(
    val id: Int,
    val name: String,
    @DrawableRes val icon: Int,
    var state: PingState,
    var ping: Float,
    val itemType: Int,
    val ad: AdDisplay? = null
) {

    var url: String = ""
    var urlZh: String = ""

    override fun equals(other: Any?): Boolean {
        return (other as WebsitePingTask).id == id
    }

    override fun hashCode(): Int {
        return 31 + id
    }

    enum class PingState {
        INIT, PING, DONE
    }
}
