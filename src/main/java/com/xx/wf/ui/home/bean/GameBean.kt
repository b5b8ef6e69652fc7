/*
 * Serializable data for one game card, defaulting to the lucky-go drawable and empty text.
 */
package com.xx.wf.ui.home.bean

import com.wifispeed.check.R
import java.io.Serializable

data class GameBean(
    var gameIcon: Int = R.drawable.home_game_lucky_go,
    var gameName: String = "",
    var gamePersonNum: String = "",
    var gameTime: String = ""
):Serializable
