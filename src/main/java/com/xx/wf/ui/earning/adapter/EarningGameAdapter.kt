/*
 * Shows a list of game cards in a RecyclerView, each inflated from one item layout and filled from
 * the GameBean at its position. refreshData swaps in the caller's list and redraws every item. A
 * click on a card reports that card's position to the listener passed to the constructor.
 */
package com.xx.wf.ui.earning.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.wifispeed.check.R
import com.xx.wf.ui.home.bean.GameBean

class EarningGameAdapter(var listener:(position:Int)->Unit) :
    RecyclerView.Adapter<EarningGameAdapter.ViewHolder>() {

    private var mGameBeans: ArrayList<GameBean> = ArrayList()

    fun getGameBeans(): ArrayList<GameBean> {
        return mGameBeans
    }

    override fun getItemCount(): Int {
        return mGameBeans.size
    }

    fun refreshData(gameBeans: ArrayList<GameBean>) {
        // Stores the caller's list itself rather than a copy, so later changes to it, or to the
        // list returned by getGameBeans, appear only after another notify call.
        mGameBeans = gameBeans
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_earning_game, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var clContent: ConstraintLayout = itemView.findViewById(R.id.clContent)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvPersonNum: TextView = itemView.findViewById(R.id.tvPersonNum)

        fun bindView(position: Int) {
            clContent.setBackgroundResource(mGameBeans[position].gameIcon)
            tvName.setText(mGameBeans[position].gameName)
            tvTime.setText(mGameBeans[position].gameTime)
            tvPersonNum.setText(mGameBeans[position].gamePersonNum)
            // Reports the position captured at bind time; because refreshData redraws every item,
            // this index matches the current list after each refresh.
            clContent.setOnClickListener { listener(position) }
        }

    }
}
