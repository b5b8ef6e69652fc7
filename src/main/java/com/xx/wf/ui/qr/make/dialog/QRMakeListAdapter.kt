/*
 * Shows MakeItem rows. Each bound holder gets the SSID text, an edit icon that is visible only
 * when editable is set, and a click listener that reports the row position to listener.
 * ListAdapter diffs submitted lists with DiffCallback, which matches rows by full equality and
 * compares their contents by ssid only.
 */
package com.xx.wf.ui.qr.make.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.wifispeed.check.R

class QRMakeListAdapter : ListAdapter<MakeItem, QRMakeViewHolder>(DiffCallback) {

    var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Each position is its own view type, so a recycled holder is reused only at the same
     * position; onCreateViewHolder ignores the type and inflates one layout.
     */
    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(holder: QRMakeViewHolder, position: Int) {
        getItem(position)?.run {
            holder.mNameView.run {
                text = ssid
            }
            holder.mEditableView?.run {
                visibility = if(editable) View.VISIBLE else View.GONE
            }
            holder.itemView.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        listener?.onItemClick(position)
                    }
                })
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QRMakeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.qr_make_item1,parent,false)
        return QRMakeViewHolder(view)
    }

    object DiffCallback : DiffUtil.ItemCallback<MakeItem>() {
        override fun areItemsTheSame(oldItem: MakeItem, newItem: MakeItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: MakeItem, newItem: MakeItem): Boolean {
            return oldItem.ssid == newItem.ssid
        }
    }

}
