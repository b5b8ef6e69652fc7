/*
 * Shows SignInBean items as tappable rows and reports each tap to the listener by the row's
 * position. refreshData replaces the whole list and redraws every row, and getDataWithPos lets the
 * tap handler look up the tapped item.
 */
package com.xx.wf.ui.earning.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import signin.SignInBean

class SignInAdapter(
    var listener: (position: Int) -> Unit,
) : RecyclerView.Adapter<SignInAdapter.ViewHolder>() {
    /**
     * refreshData copies items into this list, so later adds or removes on the caller's list
     * change nothing until the next refresh.
     */
    var mSignInBeans = arrayListOf<SignInBean>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCoinsIcon = itemView.findViewById<ImageView>(R.id.ivCoinsIcon)
        var tvWeekName = itemView.findViewById<TextView>(R.id.tvWeekName)
        var clContent = itemView.findViewById<ConstraintLayout>(R.id.clContent)

        fun bindView(position: Int) {
            ivCoinsIcon.setImageResource(mSignInBeans[position].icon)
            tvWeekName.text = mSignInBeans[position].weekName

            // The position is fixed when the row is bound, and refreshData rebinds every row, so
            // taps map to the current list.
            clContent.setOnClickListener {
                listener.invoke(position)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshData(signInBeans: ArrayList<SignInBean>) {
        // Clearing first replaces the old items rather than appending; an empty list shows no
        // rows.
        mSignInBeans.clear()
        mSignInBeans.addAll(signInBeans)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sign_in, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until getItemCount().
     */
    fun getDataWithPos(position: Int): SignInBean {
        return mSignInBeans[position]
    }

    override fun getItemCount(): Int {
        return mSignInBeans.size
    }
}
