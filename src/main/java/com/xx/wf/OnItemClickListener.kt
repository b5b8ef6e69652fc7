/*
 * Callbacks for item clicks and long clicks, passing the position and nullable item data.
 */
package com.xx.wf

interface OnItemClickListener<T> {
    fun onItemClick(position: Int, data: T?)
    fun onItemLongClick(position: Int, data: T?)
}
