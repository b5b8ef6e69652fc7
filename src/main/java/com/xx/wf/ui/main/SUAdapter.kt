/*
 * Shows SUItem entries as text rows, colouring the selected row and showing an indicator beside
 * it, and reports taps by position to an optional listener. ListAdapter diffs each submitted list
 * with DIFF_CALLBACK. onBindViewHolder then passes the position to the holder, which reads the
 * item and sets its text, colour, indicator and click handler.
 */
package com.xx.wf.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R

class SUAdapter(var callBack: OnItemClickListener? = null)
    : ListAdapter<SUItem, SUAdapter.SUViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Items match only when equal, and a matched pair counts as changed only when its selected
         * flag differs, so a selection change leads to a rebind that repaints colour and
         * indicator.
         */
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<SUItem>() {
                override fun areContentsTheSame(oldItem: SUItem, newItem: SUItem): Boolean = oldItem.selected == newItem.selected

                override fun areItemsTheSame(oldItem: SUItem, newItem: SUItem): Boolean = oldItem == newItem
            }
    }

    override fun onBindViewHolder(holder: SUViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SUViewHolder {
        return SUViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_speed_unit, parent, false))
    }

    inner class SUViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {

        /**
         * Both colours are read once per holder and reused on every bind.
         */
        private val selectColor = containerView.context.resources.getColor(R.color.common_text_main)
        private val normalColor = containerView.context.resources.getColor(R.color.common_33ffffff_color)

        fun bind(position: Int) {
            val suItem = getItem(position)
            val textView = containerView.findViewById<TextView>(R.id.titleView)
            val indView = containerView.findViewById<View>(R.id.indView)
            textView.text = suItem.text

            val color = if (suItem.selected) {
                indView.visibility = View.VISIBLE
                selectColor
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the row
                // does not shift when it is deselected.
                indView.visibility = View.INVISIBLE
                normalColor
            }

            textView.setTextColor(color)

            // The handler is replaced on each bind and reports the position passed to that bind; a
            // null callBack drops the tap.
            textView.setOnClickListener {
                callBack?.onItemClick(position)
            }
        }

    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

}
