/*
 * Base for the history pages: when attached, it takes the host as its listener if the host
 * implements the nested interface. Subclasses must handle edit mode, deletion and select-all.
 */
package com.xx.wf.ui.network_speed.normal.history.ui

import android.content.Context
import com.xx.wf.BaseFragment
import com.xx.wf.ui.network_speed.normal.history.ui.general.SpeedHistoryShell

abstract class HistoryFragment :BaseFragment(){
    var mHistoryFragmentListener: HistoryFragmentListener? = null
        protected set
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the listener leaves it null, so every callback is skipped.
        if (context is HistoryFragmentListener) {
            mHistoryFragmentListener = context
        }
    }
    abstract fun toEdit(isEdit:Boolean)
    abstract fun toDel()
    abstract fun selectAll(select:Boolean)

    interface HistoryFragmentListener{
        fun onItemClick(pos: Int, item: SpeedHistoryShell?, allSelected:Boolean)
        fun onDeleteSuccess()
        fun onLongItemClick(pos: Int, item: SpeedHistoryShell?)

    }
}
