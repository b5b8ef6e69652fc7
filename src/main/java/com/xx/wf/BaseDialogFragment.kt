/*
 * Gives full-screen dialogs a shared setup: onCreateView configures the dialog window and inflates
 * the subclass layout, and onViewCreated then calls the three abstract hooks in a fixed order.
 * Subclasses supply layoutId and may override getAnimId to choose the window animation. Errors
 * during window setup are swallowed, so a dialog that cannot be configured shows no content view
 * instead of crashing. The dismiss and result callbacks are optional listeners that callers set
 * before the dialog is shown.
 */
package com.xx.wf

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.wifispeed.check.R

abstract class BaseDialogFragment : DialogFragment() {
    var mOnDialogFragmentListener: DialogFragmentListener? = null

    private var mOnDismissListener: DialogInterface.OnDismissListener? = null
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        mOnDismissListener = listener
    }

    /**
     * If this stays at -1, inflate fails inside the try block and onCreateView returns null, so
     * subclasses must override it.
     */
    open val layoutId: Int = -1
    open fun getAnimId() = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.run {
            // This block has its own try, so a failure here still lets the window sizing and
            // inflation below run.
            try {
                setStatusBarColorIfPossible(resources.getColor(R.color.color_black1_50))
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (e: Exception) {
            }

            try {
                window?.run {
                    decorView.setPadding(0, 0, 0, 0)

                    attributes.run {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        gravity = Gravity.TOP
                        setWindowAnimations(getAnimId())
                        window?.setAttributes(this)
                        // A ColorDrawable built with no arguments is transparent, so only the
                        // inflated layout is visible inside the full-screen window.
                        window?.setBackgroundDrawable(ColorDrawable())

                    }

                    // The layout is inflated with no parent, so its root layout params are not
                    // applied and the window's MATCH_PARENT size sets its extent.
                    return inflater.inflate(layoutId, null)
                }
            } catch (e: Exception) {
            }
        }

        return null
    }

    /**
     * setStatusBar
     */
    fun setStatusBarColorIfPossible(color: Int) {
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        dialog?.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Lets content lay out behind the status bar while keeping the insets stable.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        mOnDismissListener?.onDismiss(dialog)
    }

    /**
     * Subclasses depend on this order: initView binds the views, then initData fills them, then
     * initEvent attaches the listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
        initData()
        initEvent()
    }

    abstract fun initData()

    abstract fun initView(view: View)

    abstract fun initEvent()

    fun setDialogFragmentListener(dialogFragmentListener: DialogFragmentListener) {
        mOnDialogFragmentListener = dialogFragmentListener
    }

    interface DialogFragmentListener {
        fun onResult(intent: Intent)
    }
}
