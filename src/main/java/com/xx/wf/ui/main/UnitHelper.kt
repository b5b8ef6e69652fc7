/*
 * Offers two dial scales per unit and remembers the chosen one as a tag string in preferences. A
 * scale's toString is its tag: setCurrentScale stores it, and getCurrentScale finds the scale
 * again through findScale. formatSpeed converts a speed in Mbps with the current scale's unit
 * factor.
 */
package com.xx.wf.ui.main

import com.xx.wf.common.utils.PreferenceUtils
import java.util.Locale

/**
 * The speed unit and dial scale chosen by the user. Speeds are measured and stored in Mbps and
 * shown in the current unit.
 */
object UnitHelper {
    private const val KEY_SCALE = "KEY_SPEED_SCALE"

    enum class SpeedUnit(val title: String, val perMbps: Double) {
        /**
         * perMbps multiplies a value in Mbps. For example, 100 Mbps is 12.5 MB/s and 12500 KB/s.
         */
        MBPS("Mbps", 1.0), MBS("MB/s", 0.125), KBS("KB/s", 125.0)
    }

    /** One dial scale: the numbers around the dial, in [unit]. */
    class Scale(val unit: SpeedUnit, val numbers: List<Int>) {
        val title: String get() = "0-${numbers.last()}"
        /**
         * The tag stored by setCurrentScale, for example MBPS_1000 for the second Mbps scale. It
         * is unique because the two scales of a unit end on different numbers.
         */
        override fun toString() = "${unit.name}_${numbers.last()}"
    }

    private val mbpsScales = listOf(
        Scale(SpeedUnit.MBPS, listOf(0, 1, 5, 10, 20, 30, 50, 75, 100)),
        Scale(SpeedUnit.MBPS, listOf(0, 5, 10, 50, 100, 250, 500, 750, 1000))
    )
    private val mbsScales = listOf(
        Scale(SpeedUnit.MBS, listOf(0, 1, 2, 3, 5, 8, 10, 12, 15)),
        Scale(SpeedUnit.MBS, listOf(0, 5, 10, 20, 30, 50, 75, 100, 125))
    )
    private val kbsScales = listOf(
        Scale(SpeedUnit.KBS, listOf(0, 100, 500, 1000, 2000, 3000, 5000, 8000, 12000)),
        Scale(SpeedUnit.KBS, listOf(0, 1000, 5000, 10000, 25000, 50000, 75000, 100000, 125000))
    )

    fun getUnits(): List<SpeedUnit> = SpeedUnit.values().toList()

    fun getMbpsScales() = mbpsScales

    fun getMbsScales() = mbsScales

    fun getKbsScales() = kbsScales

    /** Always one of the instances in the scale lists; the first Mbps scale until one is chosen. */
    fun findScale(tag: String): Scale =
        (mbpsScales + mbsScales + kbsScales).firstOrNull { it.toString() == tag } ?: mbpsScales[0]

    /**
     * Read from preferences on every call, so a change made by setCurrentScale shows at once.
     */
    fun getCurrentScale(): Scale = findScale(PreferenceUtils.getString(KEY_SCALE, ""))

    fun setCurrentScale(tag: String) {
        // The tag is stored unchecked; an unknown tag reads back as the first Mbps scale.
        PreferenceUtils.putString(KEY_SCALE, tag)
    }

    /** A plain number (no grouping, '.' as the decimal point), so toFloat() reads it back. */
    fun formatSpeed(mbps: Double): String =
        String.format(Locale.US, "%.1f", mbps * getCurrentScale().unit.perMbps)
}
