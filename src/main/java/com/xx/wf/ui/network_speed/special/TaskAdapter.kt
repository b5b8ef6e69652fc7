/*
 * Drives a RecyclerView list of websites being pinged, with an optional native ad row placed in
 * the middle. Rows come from mTasks, and getItemViewType reads each task's itemType: type 1
 * inflates the ad layout into an AdViewHolder, and any other type inflates the website row into a
 * ViewHolder. Callers fill the list with setData and may then insert an ad with addAdData. Both
 * calls redraw the whole list.
 */
package com.xx.wf.ui.network_speed.special

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseViewHolder
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.ui.network_speed.special.WebsitePingTask.PingState

class TaskAdapter(val act: Activity) : BaseAdapter<WebsitePingTask>() {

    /**
     * This matches the itemType of 1 that the view model gives to ad tasks, so only those rows get
     * the ad holder.
     */
    private val ITEM_TYPE_NATIVE: Int = 1

    var mTasks: MutableList<WebsitePingTask> = mutableListOf()

    fun addAdData(data: WebsitePingTask) {
        // The ad is inserted at the middle index. With 6 tasks it goes to index 3, after the first
        // three sites. With 7 tasks it also goes to index 3. On an empty list it goes to index 0.
        mTasks.add(mTasks.size / 2, data)
        notifyDataSetChanged()
    }

    /**
     * WebsitePingTask.equals compares only id, so a task with a changed state or ping still finds
     * its row. The result is -1 if the task is absent.
     */
    fun getCurrPosition(ping: WebsitePingTask) = mTasks.indexOf(ping)

    override fun getItemCount(): Int {
        return mTasks.size
    }

    override fun getItemViewType(position: Int): Int {
        return mTasks[position].itemType
    }

    /**
     * The data is appended to any rows already present rather than replacing them.
     */
    fun setData(data: ArrayList<WebsitePingTask>) {
        mTasks.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder<WebsitePingTask>, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.setData(mTasks.get(position), position, this)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolder<WebsitePingTask> {
        Logger.logDebug("itemType onCreateViewHolder : $viewType")
        if (viewType == ITEM_TYPE_NATIVE) {
            return AdViewHolder(
                act, LayoutInflater.from(parent.context).inflate(
                    R.layout.network_native_item, parent, false
                )
            )
        }
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.website_speed_process_item, parent, false
            )
        )
    }


    class ViewHolder(itemView: View) : BaseViewHolder<WebsitePingTask>(itemView) {

        val name: TextView = itemView.findViewById(R.id.website_name)
        val process: TextView = itemView.findViewById(R.id.process)
        val icon: ImageView = itemView.findViewById(R.id.website_icon)
        val state: ImageView = itemView.findViewById(R.id.state)
        var animation: ObjectAnimator? = null

        override fun setData(t: WebsitePingTask, i: Int, adapter: BaseAdapter<WebsitePingTask>) {
            super.setData(t)
            name.text = t.name
            // A ping of exactly 0 means there is no measurement yet, or no result was returned, so
            // dashes are shown. For example, 85.7 is shown as "85".
            process.text = if (t.ping == 0f) "— —" else t.ping.toInt().toString()
            // The colour is red above 100, white at exactly 0, and green otherwise. For example,
            // 140 is red and 85.7 is green.
            if (t.ping > 100) process.setTextColor(Color.RED) else if (t.ping == 0f) process.setTextColor(
                Color.WHITE
            ) else process.setTextColor(Color.GREEN)
            icon.setImageResource(t.icon)
            when (t.state) {
                PingState.INIT -> {
                    process.visibility = View.VISIBLE
                    state.visibility = View.GONE
                }

                PingState.PING -> {
                    process.visibility = View.GONE
                    state.visibility = View.VISIBLE
                    // The animator is created only on the first PING bind of this holder. Later
                    // PING binds keep the existing one.
                    if (animation == null) {
                        animation = AnimatorUtils.rotateView(state, 0f, 360f, 2000, 100)
                    }
                }

                PingState.DONE -> {
                    process.visibility = View.VISIBLE
                    state.visibility = View.GONE
                    // At INIT no animator exists yet, so the safe call here only matters for
                    // holders that have already shown PING.
                    animation?.end()
                }
            }

        }


    }

    class AdViewHolder(
        val act: Activity,
        itemView: View
    ) : BaseViewHolder<WebsitePingTask>(itemView) {
        var adContainer: NativeAdContainer = itemView.findViewById(
            R.id.network_ad_native
        )

        override fun setData(t: WebsitePingTask, i: Int, adapter: BaseAdapter<WebsitePingTask>) {
            super.setData(t)
            // Only tasks built with an ad carry one, so a task without an ad shows nothing in the
            // container.
            t.ad?.showAd(act, adContainer)
        }
    }
}
