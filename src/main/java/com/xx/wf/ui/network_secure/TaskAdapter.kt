/*
 * Shows one row per scan task, with its name, percent progress and a rotating state icon. setData
 * chooses between a full rebind and per-row "number" payloads. A full rebind reaches
 * ViewHolder.setData through the two-argument onBindViewHolder. The payload overload changes only
 * the progress views. Both paths share animationSet and the cached context, so either one can stop
 * a row's rotation at 100.
 */
package com.xx.wf.ui.network_secure

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.wifispeed.check.R
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseViewHolder
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.ui.network_secure.vm.NetworkSecureTask
import base64.Logger
import java.util.ArrayList
import java.util.HashMap

class TaskAdapter : BaseAdapter<NetworkSecureTask>() {

    var mTasks: List<NetworkSecureTask> = ArrayList()
    var context: Context? = null

    /**
     * Animators are keyed by adapter position, not by task id. Each is created on a position's
     * first full bind and is ended once that row's progress reaches 100.
     */
    var animationSet: HashMap<Int, ObjectAnimator> = HashMap()

    companion object {
        private  val TAG = TaskAdapter::class.java.simpleName
    }
    override fun getItemCount(): Int {
        return mTasks.size
    }

    override fun getItemViewType(position: Int): Int {
        return mTasks[position].getItemType()
    }

    /**
     * A size change takes a copy of the list (the view model adds rows to the list it posts) and
     * redraws everything. With equal sizes, tasks are matched by id, progress is copied into the
     * existing objects, and a "number" payload redraws only the progress.
     */
    fun setData(tasks: List<NetworkSecureTask>) {
        if (mTasks.size!=tasks.size){
            mTasks = tasks.toList()
            notifyDataSetChanged()
        }else{
            // The nested match costs sizes multiplied; for 5 tasks that is 25 id comparisons.
            // Every matched task posts a payload, even when its progress is unchanged.
            for (i in mTasks.indices) {
                for (j in tasks.indices) {
                    if (tasks.get(j).id == mTasks[i].id) {
                        mTasks[i].process = tasks[j].process
                        Logger.logDebug("mTasks.get(" + i + ").process: " + mTasks[i].process)

                        val bundle = Bundle()
                        bundle.putInt("number", mTasks[i].process)
                        notifyItemChanged(i, bundle)
                    }
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NetworkSecureTask> {
        // The context is cached for the string lookups in both bind paths; it stays null until the
        // first holder is created.
        context = parent.context

        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.network_process_item, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<NetworkSecureTask>(itemView) {

        var name: TextView
        var process: TextView
        var state: ImageView

        init {
            name = itemView.findViewById(R.id.name)
            process = itemView.findViewById(R.id.process)
            state = itemView.findViewById(R.id.state)
        }

        override fun setData(item: NetworkSecureTask, position: Int, adapter: BaseAdapter<NetworkSecureTask>) {
            // This reads mTasks[position] rather than item, which is the same object because the
            // two-argument onBindViewHolder passes mTasks[position].
            name.text = mTasks[position].name
            process.text = mTasks[position].process.toString() + "%"

            if (animationSet.get(position) == null) {
                val animation = AnimatorUtils.rotateView(state, 0f, 360f, 2000, 100)
                animationSet.put(position, animation)
            }
            // A full rebind may get another row's holder, so the state icon and colour follow this
            // row.
            if (mTasks[position].process == 100) {
                animationSet.get(position)?.end()
                state.setImageResource(R.drawable.icon_safety_complete)
                // When context is null, toString() on the null result shows the text "null".
                process.text = context?.resources?.getString(R.string.safety).toString()
                process.setTextColor(itemView.context.resources.getColor(R.color.hint_dark))
            } else {
                state.setImageResource(R.drawable.icon_scan_loading)
                process.setTextColor(itemView.context.resources.getColor(R.color.main_title_color))
            }

        }

    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<NetworkSecureTask>,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        super.onBindViewHolder(holder, position, payloads)
        // An empty payload list, as after notifyDataSetChanged, means a full bind through the
        // two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the last payload, the latest progress, is read; its "number" was stored with
            // putInt.
            val data = payloads[payloads.size - 1] as Bundle
            for (key in data.keySet()) {
                if (key == "number" && holder is ViewHolder) {
                    // For example, a number of 42 shows "42%". A number of 100 ends the animator,
                    // swaps in the complete icon and shows the safety string in the hint colour.
                    val number = data.get(key) as Int
                    if (number == 100) {
                        Logger.logDebugTagged(TAG, "onBindViewHolder payloads ")
                        animationSet.get(position)?.end()
                        holder.state.setImageResource(R.drawable.icon_safety_complete)
                        holder.process.text = context?.resources?.getString(R.string.safety).toString()
                        holder.process.setTextColor(holder.itemView.context.resources.getColor(R.color.hint_dark))
                    } else {
                        holder.process.text = "$number%"
                    }
                }
            }

        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<NetworkSecureTask>, position: Int) {
        super.onBindViewHolder(holder, position)
        // The holder is given the adapter's own list entry, which setData keeps updated in place.
        holder.setData(mTasks.get(position), position, this)
    }
}
