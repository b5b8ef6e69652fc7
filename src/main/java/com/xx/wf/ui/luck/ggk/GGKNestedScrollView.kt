/*
 * Stops this scroll view from scrolling when a gesture starts on the scratch card. Each
 * ACTION_DOWN checks the raw screen position against the card's on-screen bounds. The result in
 * isPointIn then makes intercept and touch handling return false until the next down, leaving the
 * gesture to the card.
 */
package com.xx.wf.ui.luck.ggk

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.wifispeed.check.R

class GGKNestedScrollView : NestedScrollView {

    /**
     * Found by id on the first down and cached; if it is not found, isPointIn keeps its previous
     * value.
     */
    private var mGGKView: ViewGroup? = null
    private var isPointIn = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun isTouchPointInView(view: View?, x: Float, y: Float): Boolean {
        if (view == null) {
            return false
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.getMeasuredWidth()
        val bottom = top + view.getMeasuredHeight()
        // Bounds are inclusive and use the measured size in screen coordinates, matching rawX and
        // rawY.
        return y >= top && y <= bottom && x >= left && x <= right
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (mGGKView == null) {
                mGGKView = findViewById<ViewGroup>(R.id.home_scratch_card)
            }
            if (mGGKView != null) {
                isPointIn = isTouchPointInView(mGGKView, ev.rawX, ev.rawY)
            }
        }
        // When isPointIn is true, super is never called, so the scroll view does not track this
        // gesture.
        return !isPointIn && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return !isPointIn && super.onTouchEvent(ev)
    }

}
