package com.xx.wf

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var context: Context

    /**
     * The bound item, stored by the one-argument setData that the holders call first.
     */
    var data: T? = null

    abstract fun setData(item: T, position: Int, adapter: BaseAdapter<T>)

    @JvmName("storeData")
    fun setData(item: T) {
        data = item
    }

    init {
        this.context = itemView.context
    }
}
