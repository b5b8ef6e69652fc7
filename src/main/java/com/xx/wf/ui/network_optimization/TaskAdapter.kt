/*
 * Shows optimization tasks and native ad rows in a RecyclerView, choosing the layout from each
 * task's type. setData takes each new task list and either replaces the rows with a full refresh
 * or pushes new progress as a Bundle payload. The payload overload of onBindViewHolder turns that
 * payload into the row's percentage or its completed look. Full binds go through bindTaskData,
 * which also starts one rotation animator per position in animationSet, and a row that reaches 100
 * ends its animator. Ad rows are filled from their task's adDisplay whenever they are bound.
 */
package com.xx.wf.ui.network_optimization

import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.common.utils.AnimatorUtils
import optimization.OptimizationTask
import java.util.HashMap

/**
 * The activity supplies the completion string for task rows and is the host passed to showAd for
 * ad rows.
 */
class TaskAdapter constructor(val activity: Activity) : RecyclerView.Adapter<TaskAdapter.ViewHolder>() {
    /**
     * These must match the type values carried by OptimizationTask, because getItemViewType
     * returns task.type unchanged; a type other than these two would inflate the task layout yet
     * be bound as an ad row.
     */
    val ITEM_TYPE_TASK = 0
    val ITEM_TYPE_NATIVE = 1

    companion object {
        private val TAG: String = TaskAdapter::class.java.simpleName
    }

    var mTasks = mutableListOf<OptimizationTask>()
    /**
     * Keyed by adapter position, not task id, and nothing here removes entries, so an animator
     * stays tied to the ImageView of the holder that first bound that position.
     */
    var animationSet = HashMap<Int, ObjectAnimator?>()

    override fun getItemCount(): Int {
        return mTasks.size
    }

    override fun getItemViewType(position: Int): Int {
        return mTasks[position].type
    }


    fun setData(data: MutableList<OptimizationTask>) {
        Logger.logDebugTagged(TAG, "curr tasks ： $data")
        // Any exception during the update is caught and dropped, leaving mTasks as far as the loop
        // got and sending no further notifications.
        try {
            // A size change takes a copy of the list (the view model adds rows to the list it posts)
            // and rebinds every row. With equal sizes, each existing task keeps its object, takes
            // process from the incoming entry with the same id, and gets a partial rebind carrying a
            // "number" payload.
            if (mTasks.size != data.size) {
                Logger.logDebugTagged(TAG, "mTasks.size != data.size")
                mTasks = data.toMutableList()
                notifyDataSetChanged()
            } else {
                Logger.logDebugTagged(TAG, "mTasks.size == data.size")
                // Each index i is compared against every incoming entry; if data holds duplicate
                // ids, row i gets several payloads and only the last is read when it binds.
                for (i in 0 until mTasks.size) {
                    for (j in 0 until data.size) {
                        if (data[j].id == mTasks[i].id) {
                            mTasks[i].process = data[j].process
                            Logger.logDebug("mTasks.get(" + i + ").process: " + mTasks[i].process)
                            val bundle = Bundle()
                            // With an incoming process of 60 the row is rebound with the payload
                            // number=60, which shows "60%" without a full bind.
                            bundle.putInt("number", mTasks[i].process)
                            notifyItemChanged(i, bundle)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Both layouts share one ViewHolder class; ITEM_TYPE_NATIVE gets the ad layout and every other
     * type the progress layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Logger.logDebug("itemType onCreateViewHolder : $viewType")
        if (viewType == ITEM_TYPE_NATIVE) {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.network_native_item, parent, false))
        } else {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.network_process_item, parent, false))
        }
    }

    /**
     * Payloads are applied only to task rows. An empty payload list falls back to a full bind.
     * Otherwise only the last payload, the latest progress, is read, and it must be a Bundle.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The base implementation forwards to the two-argument onBindViewHolder, so a task row
        // gets a full bindTaskData first and any payload is applied over it.
        super.onBindViewHolder(holder, position, payloads)
        Logger.logDebug("itemType onBindViewHolder 1: " + holder.itemViewType)
        if (holder.itemViewType == ITEM_TYPE_TASK) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val bundle = payloads[payloads.size - 1] as Bundle
                // Bundles from setData carry only the key "number"; any other key is ignored.
                for (key in bundle.keySet()) {
                    if (key == "number") {
                        val value = bundle[key] as Int
                        // Exactly 100 means done: this position's animator is ended and the
                        // completion text is shown in hint_dark. Any other value, for example 40,
                        // shows the loading icon and "40%".
                        if (value == 100) {
                            Logger.logDebugTagged(TAG, "onBindViewHolder payloads ")
                            animationSet[position]?.end()
                            holder.state?.setImageResource(R.drawable.icon_safety_complete)
                            holder.process?.text =
                                activity.resources?.getString(R.string.optimization_complete).toString()
                            holder.process?.setTextColor(
                                holder.itemView.context.resources.getColor(
                                    R.color.hint_dark
                                )
                            )

                        } else {
                            holder.state?.setImageResource(R.drawable.icon_scan_loading)
                            holder.process?.text = "$value%"
                        }
                    }
                }

            }
        } else {
            // Ad rows are filled here on every bind, with or without payloads, since the
            // two-argument overload binds task rows only.
            holder.adContainer?.let {
                mTasks[position].adDisplay?.showAd(activity, it)
            }

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Logger.logDebug("itemType onBindViewHolder 2: " + holder.itemViewType)
        if (holder.itemViewType == ITEM_TYPE_TASK) {
            bindTaskData(holder, position)
        }
    }

    private fun bindTaskData(holder: ViewHolder, position: Int) {
        Logger.logDebugTagged(TAG, "onBindViewHolder bindTaskData ")
        holder.name?.text = mTasks[position].name
        holder.process?.text = mTasks[position].process.toString() + "%"
        // The animator is created only on the first bind of a position; holder.state must exist in
        // the task layout, or the !! throws.
        if (animationSet[position] == null) {
            animationSet[position] =
                AnimatorUtils.rotateView(holder.state!!, 0f, 360f, 2000L, 100)
        }
        // A full rebind may get another row's holder, so the state icon and colour follow this
        // row.
        if (mTasks[position].process == 100) {
            animationSet[position]?.end()
            holder.state?.setImageResource(R.drawable.icon_safety_complete)
            holder.process?.text = activity.resources?.getString(R.string.optimization_complete).toString()
            holder.process?.setTextColor(holder.itemView.context.resources.getColor(R.color.hint_dark))
        } else {
            holder.state?.setImageResource(R.drawable.icon_scan_loading)
            holder.process?.setTextColor(holder.itemView.context.resources.getColor(R.color.main_title_color))
        }
    }

    /**
     * findViewById returns null for an id missing from the inflated layout, so every field is
     * nullable and one holder class can serve both the task and the ad layout.
     */
    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView? = null
        var process: TextView? = null

        var state: ImageView? = null
        var adContainer: NativeAdContainer? = null

        init {
            name = itemView.findViewById(R.id.name)
            process = itemView.findViewById(R.id.process)
            state = itemView.findViewById(R.id.state)
            adContainer = itemView.findViewById(R.id.network_ad_native)
        }

    }
}
