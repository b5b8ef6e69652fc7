/*
 * Turns a device type and an unknown code into the resource ids a device row shows. The type icon
 * comes from DeviceTypeMapper, while the label text, background drawable and text color are each
 * picked from the code once, in the constructor, and afterwards are only read through getters.
 * Codes 1 and 2 share the main-color background and common_ff22efa4_color text and differ only in
 * label; 0 and every other value get the warning background, the warning color and the unmarked
 * text.
 */
package com.xx.wf.ui.network_squatter

import app.device.type.DeviceTypeMapper
import com.wifispeed.check.R

class DeviceDisplayStyle(type: Int, unknown : Int) {
    private var typeIcon= DeviceTypeMapper.getDrawableRes(type)
    private var backgroundRes : Int = backgroundFor(unknown)
    private var textColor :Int = textColorFor(unknown)
    private var textRes = textFor(unknown)

    fun getTypeIcon(): Int {
        return typeIcon
    }
    // unknown: 1 marked, 2 native, anything else unmarked
    fun getTextRes() : Int{
        return textRes
    }
    fun getBackgroundRes(): Int{
        return backgroundRes
    }

    fun getTextColor(): Int{
        return textColor
    }

    private fun textFor(unknown: Int): Int {
        return when(unknown) {
            0-> R.string.unmarked
            1-> R.string.marked
            2->R.string.native1
            else -> R.string.unmarked
        }
    }

    private fun backgroundFor(unknown: Int) : Int{
        return when(unknown) {
            0-> R.drawable.round_15dp_warning_color
            1-> R.drawable.round_15dp_main_color
            2->R.drawable.round_15dp_main_color
            else -> R.drawable.round_15dp_warning_color
        }
    }
    private fun textColorFor(unknown: Int) : Int{
        return when(unknown) {
            0-> R.color.common_warning_color
            1-> R.color.common_ff22efa4_color
            2->R.color.common_ff22efa4_color
            else -> R.color.common_warning_color
        }
    }
}
