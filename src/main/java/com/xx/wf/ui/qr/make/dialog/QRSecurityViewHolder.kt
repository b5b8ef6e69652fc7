/*
 * Holds a security row's title view, looked up once when the holder is created.
 */
package com.xx.wf.ui.qr.make.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R

class QRSecurityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mNameView: TextView = itemView.findViewById(R.id.qrmake_item_title)

}
