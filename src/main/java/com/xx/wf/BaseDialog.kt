/*
 * Base dialog that inflates a subclass layout, applies window animation and size from overridable
 * hooks, and then runs view, listener and data setup in that order during creation. Each size hook
 * returns -1 to mean unset. When both a fixed width and a fixed height are given, they override
 * sizes from dimension resources.
 */
package com.xx.wf

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity

abstract class BaseDialog(private val activity: FragmentActivity, theme: Int) :
    Dialog(activity, theme) {

    private var contentView: View? = null
    private var windowAnimationRes: Int = 0

    protected abstract fun getLayoutRes(): Int

    protected abstract fun initViews()

    protected abstract fun initListeners()

    protected abstract fun initData()

    fun getActivity(): FragmentActivity = activity

    protected abstract fun getWindowAnimationRes(): Int

    /**
     * Return -1 to keep the window's default width; otherwise return a dimension resource id, read
     * in pixels.
     */
    protected open fun getWidthDimenRes(): Int {
        return -1
    }

    protected open fun getHeightDimenRes(): Int {
        return -1
    }

    protected open fun getFixedWidth(): Int {
        return -1
    }

    protected open fun getFixedHeight(): Int {
        return -1
    }

    fun applyWindowSettings() {
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false)
        val dialogWindow = window
        windowAnimationRes = getWindowAnimationRes()
        if (-1 != windowAnimationRes) {
            dialogWindow!!.setWindowAnimations(windowAnimationRes)
        }
        val lp = dialogWindow!!.attributes
        if (-1 != getWidthDimenRes()) {
            lp.width = context.resources.getDimension(getWidthDimenRes()).toInt()
        }
        if (-1 != getHeightDimenRes()) {
            lp.height = context.resources.getDimension(getHeightDimenRes()).toInt()
        }
        // Fixed sizes apply only as a pair; for example, width 600 with height -1 leaves both
        // values from the dimension resources.
        if (-1 != getFixedWidth() && -1 != getFixedHeight()) {
            lp.width = getFixedWidth()
            lp.height = getFixedHeight()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null)
        if (null != contentView) {
            setContentView(contentView!!)
        }
        // Window settings are applied after the content view is set and before the subclass setup
        // hooks run.
        applyWindowSettings()
        initViews()
        initListeners()
        initData()
    }

    override fun show() {
        // Calling show on a dialog that is already visible does nothing.
        if (!isShowing) {
            super.show()
        }
    }
}
