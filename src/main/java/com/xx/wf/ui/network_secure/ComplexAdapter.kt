/*
 * Binds a fixed list of untyped items to rows of a single view type: every row is built by
 * ComplexViewHolder.create with the same layout, and each holder gets its raw item through onBind.
 */
package com.xx.wf.ui.network_secure

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R

class ComplexAdapter(val context: Activity?, val items: List<Any>) : RecyclerView.Adapter<ComplexViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ComplexViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComplexViewHolder {
        return ComplexViewHolder.create(context, parent, R.layout.complex_listview_item)
    }
}
