/*
 * Lists withdrawal records, one row per entry of history, in a RecyclerView. onBindViewHolder
 * hands the record at that position, the position and the adapter to the holder's setData. The
 * holder then fills in the record's time, coin amount and queue rank.
 */
package com.xx.wf.ui.exchange

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wifispeed.check.R
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseViewHolder
import com.xx.wf.application.MainApplication
import com.xx.wf.ui.exchange.db.WithdrawalRecordsEntity
import diamond.data.formatCashEquivalent
import diamond.data.formatDateTime

/**
 * The item count follows history.size, so every position bound is an index into history.
 */
class WithdrawalAdapter(var history: List<WithdrawalRecordsEntity>) : BaseAdapter<WithdrawalRecordsEntity>(){

    override fun getItemCount(): Int {
        return history.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<WithdrawalRecordsEntity>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.setData(history[position], position, this)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<WithdrawalRecordsEntity> {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_withdrawal_record, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView : View) : BaseViewHolder<WithdrawalRecordsEntity>(itemView) {
        private val mDate = itemView.findViewById<TextView>(R.id.tv_item_time)
        private val mCoin = itemView.findViewById<TextView>(R.id.tv_item_coins)
        private val mQueue = itemView.findViewById<TextView>(R.id.tv_item_queue)
        /**
         * Strings come from the application's resources, not from the row view's context.
         */
        val resource: Resources = MainApplication.getResource()
        override fun setData(data: WithdrawalRecordsEntity, position: Int, adapter: BaseAdapter<WithdrawalRecordsEntity>) {
            setData(data)
            mCoin.text = data.coins.formatCashEquivalent()
            mDate.text = data.time.formatDateTime()

            // The rank label and the queue value are joined with no separator. A label "Rank " and
            // queue 5 show as "Rank 5".
            mQueue.text = "${resource.getString(R.string.rank)}${data.queue}"
        }
    }
}
