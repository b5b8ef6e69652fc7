/*
 * startLoading runs an endless alpha pulse between 1 and 0.4 that reverses every 500 ms.
 * stopLoading cancels it and restores full opacity.
 */
package com.dialview

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A speed figure that pulses while its phase is measuring.
 */
class NumberTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var loading: ObjectAnimator? = null

    fun startLoading() {
        // Any running pulse is cancelled first, so repeated calls never stack two animators on the
        // view.
        stopLoading()
        loading = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.4f).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopLoading() {
        loading?.cancel()
        loading = null
        alpha = 1f
    }
}
