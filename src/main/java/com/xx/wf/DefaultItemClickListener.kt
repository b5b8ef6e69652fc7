/*
 * Item click listener whose long-click handler does nothing, so that only clicks need
 * implementing.
 */
package com.xx.wf

abstract class DefaultItemClickListener<T> : OnItemClickListener<T> {

    override fun onItemLongClick(position: Int, data: T?) = Unit
}
