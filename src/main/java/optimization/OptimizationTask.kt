package optimization

import ads.AdDisplay

/**
 * One optimization row. type 0 is a task row, type 1 a native ad row that shows adDisplay.
 */
data class OptimizationTask(
    val id: Int,
    val name: String,
    val desc: String,
    var finished: Boolean,
    var process: Int,
    val type: Int
) {
    var adDisplay: AdDisplay? = null
}
