/*
 * Shows an arbitrary View as the content of a RecyclerView row. The holder treats its inflated
 * item view as a container. On each onBind it empties that container and, when the item data is
 * itself a View, moves it out of any earlier parent and adds it to the container.
 */
package com.xx.wf.ui.network_secure

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base64.Logger

class ComplexViewHolder(context: Activity?, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val viewGroup: ViewGroup?
    private val mContext: Activity? = context

    companion object {
        fun create(context: Activity?, parent: ViewGroup, layoutId: Int): ComplexViewHolder {
            return ComplexViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false))
        }
    }

    init {
        // The inflated layout root must be a ViewGroup, or this cast throws ClassCastException.
        viewGroup = itemView as ViewGroup?
    }

    private fun bindView(convertView: Any?, parent: ViewGroup) {
        val view = convertView as View
        if (view.getParent() != null) {//从原来的parent中移除
            try {
                val oldParent: ViewGroup = view.getParent() as ViewGroup
                // This clears every child of the old parent, not only this view; a failing cast is
                // swallowed.
                oldParent.removeAllViews()
            } catch (ignored: Exception) {
            }
        }
        Logger.logErrorTagged("NetworkSecureFragment", "convertView.addView ${convertView.javaClass.name}" )
        parent.addView(view)
    }


    fun onBind(itemData: Any) {
        // The container is always emptied, so data that is not a View leaves the row blank.
        viewGroup?.removeAllViews()
        if (itemData is View) {
            bindView(itemData, viewGroup!!)

        }
    }
}
