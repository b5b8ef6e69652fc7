/*
 * Shows DeviceType entries in a RecyclerView with a tick on one row. Selection is tracked by type
 * id: setType seeds it, and each bind ticks the row whose typeId matches and records that row's
 * position in mSelectedPos. A click reports the DeviceType to mOnRvClickItemListener and then
 * moves the tick through the RecyclerView held weakly since setRecyclerView. setData swaps in a
 * new list only when its size differs from the current one.
 */
package com.xx.wf.ui.network_squatter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.type.DeviceType
import base64.Logger
import com.bumptech.glide.Glide
import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import listener.DeviceItemClickListener
import java.lang.ref.WeakReference

/**
 * Single-choice list of device types; the row whose typeId equals the value passed to setType,
 * or the type last clicked, shows a tick.
 */
class TypeAdapter : RecyclerView.Adapter<TypeAdapter.ViewHolder>() {
    companion object {
        private val TAG = DeviceAdapter::class.java.simpleName
    }

    /**
     * Position of the ticked row, written when a matching row binds and when a row is clicked; the
     * click handler uses it to clear the old tick.
     */
    private var mSelectedPos = 0
    private var type = 0
    var mOnRvClickItemListener: DeviceItemClickListener<DeviceType>? = null
    var mTypeInfos: MutableList<DeviceType> = ArrayList()
    /**
     * Held weakly, so the adapter does not keep the RecyclerView alive. If it is unset or cleared,
     * a click still reaches the listener but the tick does not move.
     */
    private var mRv: WeakReference<RecyclerView>? = null


    fun setRecyclerView(recyclerView: RecyclerView) {
        mRv = WeakReference<RecyclerView>(recyclerView)
    }

    @SuppressLint("NewApi")
    private fun bindDeviceData(holder: ViewHolder, pos: Int) {
        val info = mTypeInfos[pos]
        holder.tv_name.text = holder.itemView.resources.getText(info.nameRes)
        Glide.with(holder.icon).load(info.drawableRes).into(holder.icon)

        // Rows with typeId above 100 get the margin_super_tiny top margin and all others get
        // line_most_super_tiny, e.g. typeId 101 uses the former and typeId 100 the latter.
        if (info.typeId > 100) {
            (holder.itemView.layoutParams as RecyclerView.LayoutParams).topMargin =
                MainApplication.getAppContext().resources.getDimension(R.dimen.margin_super_tiny).toInt()
        } else {
            (holder.itemView.layoutParams as RecyclerView.LayoutParams).topMargin =
                MainApplication.getAppContext().resources.getDimension(R.dimen.line_most_super_tiny).toInt()
        }
        if (type == info.typeId) {
            mSelectedPos = pos
            holder.tick.visibility = View.VISIBLE
        } else {
            holder.tick.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            mOnRvClickItemListener?.onItemClick(info, pos)
            val recyclerView: RecyclerView? = mRv?.get()
            if (recyclerView != null) {
                // the previously selected row may no longer be laid out
                val selectedHolder: ViewHolder? =
                    recyclerView.findViewHolderForLayoutPosition(mSelectedPos) as? ViewHolder
                if (selectedHolder != null) {
                    selectedHolder.tick.visibility = View.GONE
                } else {
                    // The old row is not laid out, so it is rebound later; by then type already
                    // holds the clicked id, and that rebind hides its tick.
                    notifyItemChanged(mSelectedPos)
                }
                mSelectedPos = pos
                // Rebinds find the selection by type, so the type follows the click.
                type = info.typeId
                holder.tick.visibility = View.VISIBLE
            }
        }
    }


    override fun getItemCount(): Int {
        return mTypeInfos.size
    }

    fun setData(data: List<DeviceType>) {
        Logger.logDebugTagged(TAG,"setData  mTypeInfos.size:${mTypeInfos.size}  data.size:${data.size}")
        try {
            // Only a change in size replaces the list; a new list of the same size, even with
            // other entries, leaves the current data and views as they are.
            if (mTypeInfos.size != data.size) {
                mTypeInfos.clear()
                mTypeInfos.addAll(data)
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // ignore
        }

    }

    fun setOnRvClickItemListener(onRvClickItemListener: DeviceItemClickListener<DeviceType>) {
        mOnRvClickItemListener = onRvClickItemListener
    }

    /**
     * Sends no notification, so rows show the new tick only when they are next bound.
     */
    fun setType(type: Int) {
        this.type = type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.device_type_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindDeviceData(holder, position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tick: ImageView = itemView.findViewById(R.id.tick)
    }


}
