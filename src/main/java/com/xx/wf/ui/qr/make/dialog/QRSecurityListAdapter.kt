/*
 * Shows SecurityItem names as rows inflated from qr_make_item1 and reports taps by adapter
 * position through Listener. DiffCallback counts two entries as the same item only when they are
 * the same instance, and as having equal contents when their names match.
 */
package com.xx.wf.ui.qr.make.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.wifispeed.check.R

class QRSecurityListAdapter :
    ListAdapter<SecurityItem, QRSecurityViewHolder>(DiffCallback) {

    object DiffCallback : DiffUtil.ItemCallback<SecurityItem>() {
        override fun areItemsTheSame(
            oldItem: SecurityItem,
            newItem: SecurityItem
        ): Boolean {
            // Reference equality, so a new instance with an equal name still counts as a different
            // item.
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: SecurityItem, newItem: SecurityItem) =
            oldItem.name == newItem.name
    }


    override fun getItemViewType(position: Int): Int {
        // Every position gets its own view type, so holders are not shared across positions.
        return position
    }

    override fun onBindViewHolder(holder: QRSecurityViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            holder.mNameView.text = item.name
            holder.itemView.setOnClickListener {
                // Passes the position captured at bind time, which the owner maps back into its
                // own list.
                listener?.onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): QRSecurityViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.qr_make_item1, parent, false)
        return QRSecurityViewHolder(view)
    }

    /**
     * Assigned by the owner; while it is null, taps do nothing.
     */
    var listener: Listener? = null

    interface Listener {
        fun onItemClick(position: Int)
    }
}
