/*
 * Extends a shared BaseAdapter and reads its list mList and flag mEditModel. setHistories replaces
 * the list without redrawing, so notifyDataUpdate must follow it. Each holder parses the stored
 * text as JSON and shows its "s" field, or shows the raw text when parsing fails.
 */
package com.xx.wf.ui.qr.history.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.wifispeed.check.R
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseViewHolder
import com.xx.wf.ui.qr.history.FenteViaShell
import org.json.JSONObject

/**
 * History rows: the network name from the stored content, when it was made, and a check box that
 * shows in edit mode.
 */
class FenteViaAdapter : BaseAdapter<FenteViaShell>() {

    /**
     * Optional; when unset, dates are formatted with the holder's context.
     */
    private var mAct: Activity? = null

    fun setAct(activity: Activity) {
        mAct = activity
    }

    fun setHistories(list: List<FenteViaShell>) {
        // The list is copied, but the shells are shared, so checked changes are seen on both
        // sides.
        mList = ArrayList(list)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataUpdate() = notifyDataSetChanged()

    override fun getItemCount() = mList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<FenteViaShell> =
        HistoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_qr_history, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder<FenteViaShell>, position: Int) {
        super.onBindViewHolder(holder, position)
        // mList is non-null here because getItemCount returns 0 while it is null, so no position
        // gets bound.
        holder.setData(mList!![position], position, this)
    }

    inner class HistoryHolder(itemView: View) : BaseViewHolder<FenteViaShell>(itemView) {
        private val mName = itemView.findViewById<TextView>(R.id.qr_history_item_name)
        private val mTime = itemView.findViewById<TextView>(R.id.qr_history_item_time)
        private val mCheck = itemView.findViewById<CheckBox>(R.id.qr_history_item_check)

        override fun setData(item: FenteViaShell, position: Int, adapter: BaseAdapter<FenteViaShell>) {
            data = item
            mName.text = try {
                // Text that is not a JSON object throws and is shown as is. JSON without "s" shows
                // an empty name.
                JSONObject(item.data).optString("s")
            } catch (e: Exception) {
                item.data
            }
            // time is read as epoch milliseconds and shown with date, time and year in the
            // device's locale.
            mTime.text = DateUtils.formatDateTime(mAct ?: context, item.entity.time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR)
            // Set on every bind, so entering or leaving edit mode shows only after the rows are
            // redrawn.
            mCheck.visibility = if (mEditModel) View.VISIBLE else View.GONE
            mCheck.isChecked = item.checked
        }
    }
}
