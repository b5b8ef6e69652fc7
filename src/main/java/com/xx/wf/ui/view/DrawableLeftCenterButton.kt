/*
 * A button that draws its left or right compound drawable together with its text as one
 * horizontally centered group. It does this by resizing the right padding and shifting the canvas
 * before the normal drawing runs.
 */
package com.xx.wf.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * 左图右文，居中显示
 */
class DrawableLeftCenterButton: AppCompatButton {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet)


    private fun getTopCanvas(canvas: Canvas?): Canvas? {
        val drawables = getCompoundDrawables()
        if (drawables == null) return canvas

        // Uses the left drawable, or the right one if there is no left one.
        val tDrawable = drawables[0] ?: drawables[2]
        // Example: a width of 300, text of 100, an icon of 24 and padding of 8 give 132. The right
        // padding becomes 168 and the canvas shifts by 84.
        val textWidth = getPaint().measureText(getText().toString()) + tDrawable.intrinsicWidth + compoundDrawablePadding
        setPadding(0, 0, (width - textWidth).toInt(), 0)
        val left = ((width - textWidth) / 2)
        canvas?.translate(left, 0f)
        return canvas
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(getTopCanvas(canvas))
    }
}
