/*
 * Loads and deletes history rows on TaskScheduler and posts the results to the main thread through
 * setValueOnMain. The row list itself lives in the adapter, and histories reads it from there.
 * Selection is the checked flag on each shell, with isSelectedAll kept alongside.
 */
package com.xx.wf.ui.qr.history.ui.main

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xx.wf.common.asynctask.TaskScheduler
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.db.WifiDatabase
import com.xx.wf.ui.qr.history.FenteViaShell

class FenteViaViewModel : ViewModel() {

    val historyMutableLiveData = MutableLiveData<OneTimeEvent<List<FenteViaShell>>>()

    /** Carries the number of deleted rows. */
    val historyDelMutableLiveData = MutableLiveData<OneTimeEvent<Int>>()

    val mHistoryAdapter = FenteViaAdapter()

    var isSelectedAll = false
        private set

    private val histories: List<FenteViaShell>
        get() = mHistoryAdapter.mList ?: emptyList()

    fun loadHistory(activity: Activity) {
        val dao = WifiDatabase.getDatabase(activity.applicationContext).fenteViaDao()
        TaskScheduler.execute {
            historyMutableLiveData.setValueOnMain(OneTimeEvent(dao.getAll().map { FenteViaShell(it) }))
        }
    }

    fun updateSelected(data: FenteViaShell) {
        // True only when this row is checked and every row is checked. Unchecking any row clears
        // it.
        isSelectedAll = data.checked && histories.all { it.checked }
    }

    fun selectAll() = setAllChecked(true)

    fun cancelAll() = setAllChecked(false)

    private fun setAllChecked(checked: Boolean) {
        histories.forEach { it.checked = checked }
        // Selecting all of an empty list leaves isSelectedAll false.
        isSelectedAll = checked && histories.isNotEmpty()
        mHistoryAdapter.notifyDataUpdate()
    }

    /** Deletes the checked rows, then publishes the rows left and the deleted count. */
    fun delete(activity: Activity) {
        val dao = WifiDatabase.getDatabase(activity.applicationContext).fenteViaDao()
        // The split happens on the calling thread before the task starts, so later check changes
        // do not affect this delete.
        val (checked, rest) = histories.partition { it.checked }
        TaskScheduler.execute {
            val count = dao.delete(checked.map { it.entity })
            // rest keeps the list's order. The adapter is not updated here; the screen gets the
            // list through the LiveData.
            historyMutableLiveData.setValueOnMain(OneTimeEvent(rest))
            historyDelMutableLiveData.setValueOnMain(OneTimeEvent(count))
        }
    }
}
