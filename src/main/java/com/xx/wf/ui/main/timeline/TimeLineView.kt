package com.xx.wf.ui.main.timeline

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TimeLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val timeLineAdapter = TimeLineAdapter()
    private val timeLineItemDecoration = TimeLineItemDecoration()

    init {
        // Horizontal and not reversed, so the first string is leftmost.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = timeLineAdapter
        addItemDecoration(timeLineItemDecoration)
    }

    fun setData(dataList: List<String>, position: Int) {
        // Set before submitList so that rows bound for the new list read the new position.
        timeLineAdapter.endPosition = position
        // The rows are rebound after the list is in place, so a new position shows even when the
        // list is the same.
        timeLineAdapter.submitList(dataList) { timeLineAdapter.notifyItemRangeChanged(0, timeLineAdapter.itemCount) }
    }
}
