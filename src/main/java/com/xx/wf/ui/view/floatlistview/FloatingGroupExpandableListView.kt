package com.xx.wf.ui.view.floatlistview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView

/**
 * ExpandableListView whose expanded group header stays on top while that group's children scroll
 * under it; the next group header pushes it up.
 */
class FloatingGroupExpandableListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ExpandableListView(context, attrs) {

    private var floatingAdapter: ExpandableListAdapter? = null
    private var floatingView: View? = null

    override fun setAdapter(adapter: ExpandableListAdapter?) {
        super.setAdapter(adapter)
        floatingAdapter = adapter
        floatingView = null
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val adapter = floatingAdapter ?: return
        val packed = getExpandableListPosition(firstVisiblePosition)
        // Only while a child row is at the top: a header row or the list header shows itself.
        if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) return
        val group = getPackedPositionGroup(packed)
        val view = adapter.getGroupView(group, true, floatingView, this)
        floatingView = view
        view.measure(
            MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        var top = 0
        val next = getChildAt(1)
        if (next != null && getPackedPositionType(getExpandableListPosition(firstVisiblePosition + 1)) == PACKED_POSITION_TYPE_GROUP) {
            top = minOf(0, next.top - view.measuredHeight)
        }
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), top.toFloat())
        view.draw(canvas)
        canvas.restore()
    }
}
