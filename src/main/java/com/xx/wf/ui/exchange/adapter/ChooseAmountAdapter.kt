/*
 * Shows a list of selectable amounts, with one row highlighted by a mask overlay. refreshData
 * replaces the whole list. bindView fills each row's icon, grouped amount and USD text. A tap on a
 * row moves the selection there and reports the position to listener. getData lets the caller read
 * a position's amount as a Long.
 */
package com.xx.wf.ui.exchange.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import bean.ChooseAmountBean
import com.wifispeed.check.R
import com.xx.wf.ui.home.view.MarqueeTextView
import diamond.data.formatGroupedText
import java.util.ArrayList

class ChooseAmountAdapter(var listener: (pos:Int) -> Unit) :
    RecyclerView.Adapter<ChooseAmountAdapter.ViewHolder>() {
    private val mChooseAmountBeans: ArrayList<ChooseAmountBean> = arrayListOf()
    /**
     * Index of the selected row. It starts at 0, so the first row is marked before any tap, and
     * refreshData leaves it unchanged.
     */
    private var mCurSel: Int = 0

    fun getData(position: Int) = mChooseAmountBeans[position].amount.toLong()


    override fun getItemCount(): Int {
        return mChooseAmountBeans.size
    }

    fun refreshData(chooseAmountBeans: ArrayList<ChooseAmountBean>) {
        mChooseAmountBeans.clear()
        mChooseAmountBeans.addAll(chooseAmountBeans)
        // Clearing and refilling the list, then signalling a full change, redraws every row.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_choose_amount, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clContent: ConstraintLayout = itemView.findViewById(R.id.clContent)
        var ivMask: ImageView = itemView.findViewById(R.id.ivMask)
        var ivCoinsIcon: ImageView = itemView.findViewById(R.id.ivCoinsIcon)
        var tvCoinsNum: MarqueeTextView = itemView.findViewById(R.id.tvCoinsNum)
        var tvCoinsNumUsd: TextView = itemView.findViewById(R.id.tvCoinsNumUsd)
        fun bindView(position: Int) {
            ivCoinsIcon.setImageResource(mChooseAmountBeans[position].iconRes)
            tvCoinsNum.text = mChooseAmountBeans[position].amount.formatGroupedText()
            tvCoinsNumUsd.text = mChooseAmountBeans[position].usdText
            // Only the row whose position equals mCurSel shows the mask.
            if (mCurSel == position) {
                ivMask.visibility = View.VISIBLE
            } else {
                ivMask.visibility = View.GONE
            }
            // The listener captures the position this row had when it was bound.
            clContent.setOnClickListener {
                // Both the newly tapped row and the old selection are rebound. With 0 selected and
                // row 2 tapped, rows 2 and 0 rebind after mCurSel becomes 2, so only row 2 keeps
                // the mask.
                notifyItemChanged(position)
                notifyItemChanged(mCurSel)
                mCurSel = position
                // The listener runs after mCurSel is updated, so it can pass the position to
                // getData to read the chosen amount.
                listener.invoke(position)
            }
        }
    }
}
