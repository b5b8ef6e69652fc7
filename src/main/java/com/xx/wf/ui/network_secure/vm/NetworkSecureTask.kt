package com.xx.wf.ui.network_secure.vm

/**
 * One check row: id 0..6, its name, progress 0..100, and state true once the check is done.
 */
data class NetworkSecureTask(
    val id: Int,
    val name: String,
    val desc: String,
    var state: Boolean,
    var process: Int
) {
    /** Every check row uses the one row layout. */
    fun getItemType(): Int = 0
}
