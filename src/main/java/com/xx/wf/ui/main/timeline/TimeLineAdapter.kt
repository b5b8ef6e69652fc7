/*
 * Shows a list of strings as plain TextViews, one per row, and marks the row at endPosition as
 * active. Each bind reads endPosition and titleTextSize again, so changing either has no effect on
 * screen until the rows are rebound. Rows are compared by string equality when a new list is
 * diffed.
 */
package com.xx.wf.ui.main.timeline

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R

class TimeLineAdapter :
    ListAdapter<String, TimeLineAdapter.LevelViewHolder>(DIFF_CALLBACK) {
    /**
     * 处于活动状态的位置
     * @property endPosition Int
     */
    var endPosition = 0
    /**
     * 标题字体大小
     * @property titleTextSize Float
     */
    var titleTextSize = 12F
    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        return LevelViewHolder(TextView(parent.context))
    }


    inner class LevelViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {

        fun bind(position: Int) {

            // The cast holds because onCreateViewHolder only ever creates a bare TextView.
            val textView = containerView as TextView
            val onTextColor = textView.context.resources.getColor(R.color.common_text_main)
            val offColor = textView.context.resources.getColor(R.color.common_33ffffff_color)
            textView.textSize = titleTextSize
            textView.text = getItem(position)
            // With endPosition 2, row 2 takes the main text color and rows 0, 1 and 3 take the
            // other color. Rows 0 to 2 are also marked selected, and row 3 is not.
            if (endPosition == position) {
                textView.setTextColor(onTextColor)
            } else {
                textView.setTextColor(offColor)
            }
            // Rows at or before endPosition are marked selected, and the rows after it are not.
            textView.isSelected = endPosition >= position
        }

    }


    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
                // Two equal strings count as the same item. Edited text therefore diffs as one
                // removal plus one insertion, not as a change.
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: String,
                newItem: String
            ) = oldItem == newItem
        }
    }
}
