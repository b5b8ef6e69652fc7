/*
 * Binds a list of GameBean items to game cards in a RecyclerView and reports taps by position. The
 * whole list is replaced through notifyDataChange, which redraws every row. Each click passes the
 * position the row was bound at to the listener.
 */
package com.xx.wf.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.ui.home.bean.GameBean

class HomeGameAdapter(var listener: ((index: Int) -> Unit)) :
    RecyclerView.Adapter<HomeGameAdapter.ViewHolder>() {
    private var mDatas: ArrayList<GameBean> = arrayListOf()
    fun notifyDataChange(datas: ArrayList<GameBean>) {
        // The list is held by reference, so changes made to it later show only after another
        // notify call.
        this.mDatas = datas
        notifyDataSetChanged()
    }

    fun getGameBeans() = mDatas

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeGameAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_game, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clContent: ConstraintLayout = itemView.findViewById(R.id.clContent)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvPersonNum: TextView = itemView.findViewById(R.id.tvPersonNum)

        fun bindView(i: Int) {
            // The icon is drawn as the background of the whole card.
            clContent.setBackgroundResource(mDatas[i].gameIcon)
            tvName.text = mDatas[i].gameName
            tvPersonNum.text = mDatas[i].gamePersonNum
            clContent.setOnClickListener {
                // i is the position at bind time.
                listener.invoke(i)
            }
        }
    }
}
