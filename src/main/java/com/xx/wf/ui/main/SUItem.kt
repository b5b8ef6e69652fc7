/*
 * One selectable entry for the unit or scale lists; tag holds the value's toString.
 */
package com.xx.wf.ui.main

data class SUItem(
    val selected: Boolean,
    val text: String,
    val tag: String,
)
