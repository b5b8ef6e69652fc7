/*
 * A FrameLayout that keeps a flag set through setVisibility(Boolean) and logs that flag, not the
 * visibility value passed in, whenever its window visibility changes.
 */
package com.xx.wf.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import base64.Logger

class NativeAdContainer : FrameLayout {

    private var visible = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        Logger.logDebugTagged(
            "NativeAdContainer",
            "isVisibility " + visible
        )
    }

    /**
     * Overloads View.setVisibility(Int) rather than overriding it: it only stores the flag and
     * does not show or hide the view.
     */
    fun setVisibility(visible: Boolean) {
        this.visible = visible
    }

}
