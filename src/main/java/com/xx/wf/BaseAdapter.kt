/*
 * Base RecyclerView adapter that sends row clicks and long clicks to an optional listener;
 * subclasses supply view holders and the row count.
 */
package com.xx.wf

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BaseAdapter<T : Any?> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    var mList: ArrayList<T>? = null

    var mEditModel: Boolean = false
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            // Switching edit mode redraws every row, since bound rows may depend on it.
            notifyDataSetChanged()
        }

    var onItemClickListener: OnItemClickListener<T>? = null

    @JvmName("setItemClickListener")
    fun setOnItemClickListener(listener: OnItemClickListener<T>?) {
        onItemClickListener = listener
    }


    override fun getItemCount(): Int {
        // Returns zero, so the base adapter shows no rows unless a subclass overrides this.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        // The base adapter has no view holder of its own; subclasses must override this.
        throw NullPointerException()
    }

    /**
     * Handlers are attached only if a listener is set at bind time, and they report the position
     * captured at binding.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(position, holder.data)
            }
            holder.itemView.setOnLongClickListener {
                onItemClickListener?.onItemLongClick(position, holder.data)
                // Returning true consumes the long press, so no normal click follows it.
                true
            }
        }
    }
}
