/*
 * Sets the marquee mode once, at construction, so a layout only has to place the view and give it
 * text.
 */
package com.xx.wf.ui.home.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One-line text that scrolls when it does not fit; it reports itself focused so the marquee runs without focus.
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 means the marquee repeats without end.
        marqueeRepeatLimit = -1
    }

    override fun isFocused(): Boolean = true
}
