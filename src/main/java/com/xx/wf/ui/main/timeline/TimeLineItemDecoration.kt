/*
 * Draws a horizontal timeline above a RecyclerView's children: a circle centred over each child,
 * joined by a line to the previous child's circle, green for a selected child and grey otherwise.
 * getItemOffsets reserves a band above every child and a left gap before all but the first, and
 * onDraw paints inside that band, carrying the previous circle's x in lastCircleX.
 */
package com.xx.wf.ui.main.timeline

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TimeLineItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * Zero means no circle has been drawn yet in the current pass; onDraw resets it before each
     * loop.
     */
    private var lastCircleX: Float = 0F

    private val circleSize = 14F
    private val paint = Paint()
    private val paintSize = 6F
    private val normalColor = Color.parseColor("#FF777B80")
    private val selectColor = Color.parseColor("#FF22EFA4")

    init {
        paint.strokeWidth = paintSize
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        if (parent.getChildAdapterPosition(view) == 0) {
            // The top offset is circleSize * 5 = 70 px, and onDraw centres the circles at half of
            // it, 35 px.
            outRect.set(Rect(0, (circleSize * 5).toInt(), 0, 0))
        } else {
            outRect.set(Rect(160, (circleSize * 5).toInt(), 0, 0))
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        val layoutManager = parent.layoutManager ?: return

        // Draws a circle centred above each child, joined to the previous one by a line
        val itemCount = parent.childCount
        lastCircleX = 0F
        for (i in 0..itemCount) {
            val child = parent.getChildAt(i) ?: continue
            val left = child.left.toFloat()
            val xAxis = left + (child.right - left) / 2
            val yAxis = layoutManager.getTopDecorationHeight(child) / 2F

            if (child.isSelected) {
                paint.color = selectColor
            } else {
                paint.color = normalColor
            }

            // The first circle gets only a stub from its right edge back to its centre, which the
            // filled circle drawn next covers.
            if (0F == lastCircleX) {
                canvas.drawLine(xAxis + circleSize, yAxis, xAxis, yAxis, paint)
            } else {
                canvas.drawLine(lastCircleX + circleSize, yAxis, xAxis, yAxis, paint)
            }

            canvas.drawCircle(xAxis, yAxis, circleSize, paint)

            lastCircleX = xAxis
        }

    }

}
