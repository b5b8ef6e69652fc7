/*
 * Backs a speed-history list: results queried by type from the repository on the IO dispatcher are
 * wrapped in shells and placed at the front of the adapter's list, and a loaded native ad is
 * appended as an extra row. The adapter's historys list is the shared state that loading, ad
 * insertion, selection and deletion all change, and selectedList mirrors which shells are checked.
 * The adapter's mEditModel flag, set by toEdit, controls whether rows show checkmarks. toDel drops
 * checked rows from the list at once, then deletes their records on IO and posts a one-time event.
 */
package com.xx.wf.ui.network_speed.normal.history.ui.general

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseViewHolder
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.http.model.SpeedResult
import com.xx.wf.ui.network_speed.normal.history.db.SpeedHistoryRepository
import com.xx.wf.ui.network_speed.normal.history.db.SpeedHistoryEntity

import ads.AdDisplay
import adlistener.AdLoadListener
import com.xx.wf.common.setValueOnMain

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

class GeneralSpeedViewModel : ViewModel() {
    /**
     * Shells the user has checked; selectAll and updateSelected add to it without duplicates, and
     * toEdit(false) empties it.
     */
    val selectedList = ArrayList<SpeedHistoryShell>()
    /**
     * Its historys list is the only source for the rows shown, so every change to it is followed
     * by an adapter notify call.
     */
    var speedHistoryAdapter = GeneralSpeedHistoryAdapter(ArrayList())
    /**
     * Gets true, wrapped in a OneTimeEvent, only after every queued deletion has finished without
     * throwing.
     */
    val historyDelMutableLiveData = MutableLiveData<OneTimeEvent<Boolean>>()

    fun loadHistory(context: Context) {
        viewModelScope.launch {
            // The query runs on the IO dispatcher. Errors are swallowed, which leaves the
            // adapter unchanged.
            flow {
                val entities = SpeedHistoryRepository.queryHistoryByType(context, 0)
                val newData = ArrayList<SpeedHistoryShell>()
                entities.forEach {
                    val shell = SpeedHistoryShell(SpeedHistoryEntity.toSpeedResult(it))
                    newData.add(shell)
                }
                emit(newData)
            }
                .flowOn(Dispatchers.IO)
                .catch {

                }
                .collect {
                    // Inserting at index 0 keeps an ad row added earlier at the end: with the ad
                    // at index 0 and 3 loaded records, the ad moves to index 3.
                    speedHistoryAdapter.historys.addAll(0, it)
                    speedHistoryAdapter.notifyDataSetChanged()
                }
        }
    }

    fun loadNativeAd(context: Activity) {
        // Load ads
        AdController.getInstance().loadAd(
            AdPositionM.createNative(context),
            object : AdLoadListener() {
                override fun onAdFailed(code: Int) {
                    super.onAdFailed(code)
                }

                override fun onAdLoaded(ad: AdDisplay) {
                    super.onAdLoaded(ad)
                    // Item type -1 marks a native ad row
                    speedHistoryAdapter.historys.add(SpeedHistoryShell(SpeedResult()).apply {
                        itemType = -1
                        cacheAd = ad
                    })
                    // The row is added last, so its position is size minus one after the add: 5
                    // rows become 6, and index 5 is notified.
                    speedHistoryAdapter.notifyItemInserted(speedHistoryAdapter.historys.size - 1)
                }

            })
    }


    class GeneralSpeedHistoryAdapter constructor(var historys: ArrayList<SpeedHistoryShell>) : BaseAdapter<SpeedHistoryShell>() {

        override fun getItemViewType(position: Int): Int {
            // The shell's own itemType is the view type, so -1 picks the ad layout and any other
            // value picks the history row.
            return historys[position].itemType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<SpeedHistoryShell> {
            if (viewType == -1) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.history_native_item, parent, false)
                return AdViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_speed_history, parent, false)
                return ViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder<SpeedHistoryShell>, position: Int) {
            super.onBindViewHolder(holder, position)
            val shell = historys[position]
            // Passing the adapter lets the row read mEditModel while it binds.
            holder.setData(shell, position, this)
        }

        override fun getItemCount(): Int {
            return historys.size
        }

        class ViewHolder(itemView: View) : BaseViewHolder<SpeedHistoryShell>(itemView) {
            val tvDate: TextView = itemView.findViewById(R.id.tvDate)
            val tvTime: TextView = itemView.findViewById(R.id.tvTime)
            val ivSignal: ImageView = itemView.findViewById(R.id.ivSignal)
            val tvUpload: TextView = itemView.findViewById(R.id.tvUpload)
            val tvDownload: TextView = itemView.findViewById(R.id.tvDownload)
            val ivArrow: ImageView = itemView.findViewById(R.id.ivArrow)
            val ivChecked: ImageView = itemView.findViewById(R.id.ivChecked)
            override fun setData(shell: SpeedHistoryShell, position: Int, adapter: BaseAdapter<SpeedHistoryShell>) {
                super.setData(shell)

                // For netType 1 the level picks the bars: 0 gives one, 1 gives two, 2 or 3 give
                // three, and any other level falls back to one; every other netType shows the LTE
                // icon.
                val resId = if (shell.netType == 1) {
                    when (shell.level) {
                        0 -> R.drawable.icon_signal_intensity_1
                        1 -> R.drawable.icon_signal_intensity_2
                        2, 3 -> R.drawable.icon_signal_intensity_3
                        else -> R.drawable.icon_signal_intensity_1
                    }
                } else {
                    R.drawable.icon_lte
                }
                ivSignal.setImageResource(resId)
                // time is read as the date at index 0 and the clock time at index 1, so it must
                // have at least two entries.
                tvDate.text = shell.time[0]
                tvTime.text = shell.time[1]
                tvUpload.text = shell.uploadSpeed
                tvDownload.text = shell.downloadSpeed

                // Every branch sets both icons and the background, because recycled holders would
                // otherwise keep the previous row's state.
                if (adapter.mEditModel) {
                    ivArrow.visibility = View.INVISIBLE
                    if (shell.isChecked) {
                        ivChecked.visibility = View.VISIBLE
                        itemView.setBackgroundColor(context.resources.getColor(R.color.common_1c1c23_color))
                    } else {
                        ivChecked.visibility = View.INVISIBLE
                        itemView.setBackgroundColor(context.resources.getColor(R.color.color_white_5))
                    }
                } else {
                    ivArrow.visibility = View.VISIBLE
                    ivChecked.visibility = View.INVISIBLE
                    itemView.setBackgroundColor(context.resources.getColor(R.color.color_white_5))
                }
            }
        }

        class AdViewHolder(itemView: View) : BaseViewHolder<SpeedHistoryShell>(itemView) {
            val mAdContainer = itemView.findViewById<NativeAdContainer>(R.id.native_container)
            override fun setData(shell: SpeedHistoryShell, position: Int, adapter: BaseAdapter<SpeedHistoryShell>) {
                // With no cached ad, the container is left untouched.
                shell.cacheAd?.showAd(context, mAdContainer)
            }
        }
    }

    /**
     * Covers every row, the ad row included, so selectedList can reach the full list size.
     */
    fun selectAll(select: Boolean) {
        speedHistoryAdapter.historys.forEach {
            it.isChecked = select
            if (select) {
                if (!selectedList.contains(it)) {
                    selectedList.add(it)
                }
            } else {
                selectedList.remove(it)
            }
        }
        speedHistoryAdapter.notifyDataSetChanged()
    }

    fun selectState(): Boolean {
        // Compares counts only: 4 rows with 4 selected shells returns true.
        return speedHistoryAdapter.historys.size == selectedList.size
    }

    fun toDel(context: Context) {
        val adapter = speedHistoryAdapter
        val deletedIds = ArrayList<Int>()
        val iterator = adapter.historys.iterator()
        // index follows the adapter position of the current row: for [A checked, B, C checked], A
        // is removed at 0, B moves index to 1, and C is then removed at 1.
        var index = 0
        while (iterator.hasNext()) {
            val shell = iterator.next()
            if (shell.isChecked) {
                deletedIds.add(shell.shell.id)
                iterator.remove()
                adapter.notifyItemRemoved(index)
                // itemCount is read after the removal: with 5 rows, removing index 1 refreshes 3
                // rows from position 1, so later rows rebind with their new positions.
                adapter.notifyItemRangeChanged(index, adapter.itemCount - index)
            } else {
                // Removed rows shift the following ones up, so only advance on kept rows
                index++
            }
        }
        // Records are deleted one after another on IO. An exception stops the rest and is
        // swallowed, so no event is posted, although the rows are already gone from the list.
        viewModelScope.launch(Dispatchers.Main) {
            flow {
                deletedIds.forEach {
                    SpeedHistoryRepository.deleteHistory(context, it)
                }
                emit(true)
            }
                .flowOn(Dispatchers.IO)
                .catch {
                }
                .collect {
                    historyDelMutableLiveData.setValueOnMain(OneTimeEvent(it))
                }
        }
    }

    /**
     * Leaving edit mode clears every check and the selection; entering it keeps the existing check
     * states.
     */
    fun toEdit(edit: Boolean) {
        speedHistoryAdapter.mEditModel = edit
        if (!edit) {
            speedHistoryAdapter.historys.forEach {
                it.isChecked = false
            }

            selectedList.clear()
        }

        speedHistoryAdapter.notifyDataSetChanged()
    }

    /**
     * The caller sets isChecked first, and this method copies that flag into selectedList, adding
     * a shell only if it is not already there.
     */
    fun updateSelected(shell: SpeedHistoryShell) {
        if (shell.isChecked) {
            if (!selectedList.contains(shell)) {
                selectedList.add(shell)
            }
        } else {
            selectedList.remove(shell)
        }
    }
}
