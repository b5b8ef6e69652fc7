/*
 * Holds a color resource id, a bar width and a strength label.
 */
package com.xx.wf.ui.wifi.adapter

data class ColorStrength(val color: Int, val strength : Int, val detail : String)
