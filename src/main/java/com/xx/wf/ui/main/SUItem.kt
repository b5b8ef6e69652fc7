package com.xx.wf.ui.main

/**
 * tag carries the item's toString, which findScale maps back to a scale.
 */
data class SUItem(
    val isSelect: Boolean,
    val title: String,
    val tag: String,
)
