/*
 * Caches a row's name TextView and edit icon for QRMakeListAdapter; because both fields are
 * non-null, a missing id fails at construction.
 */
package com.xx.wf.ui.qr.make.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R

class QRMakeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mNameView: TextView = itemView.findViewById(R.id.qrmake_item_title)

    val mEditableView: ImageView = itemView.findViewById(R.id.qrmake_item_editable)

}
