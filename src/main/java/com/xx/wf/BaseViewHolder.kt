package com.xx.wf

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var context: Context

    /**
     * Not assigned here; it stays null unless a subclass stores the item.
     */
    var data: T? = null

    abstract fun setData(item: T, position: Int, adapter: BaseAdapter<T>)

    init {
        this.context = itemView.context
    }
}
