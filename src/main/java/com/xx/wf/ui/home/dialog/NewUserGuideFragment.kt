/*
 * Builds a DialogFragment that inflates the same guide layout in a full-screen, top-aligned window
 * with no title. The guide animations and listeners are not wired here; the fragment only prepares
 * the window and returns the inflated view.
 */
package com.xx.wf.ui.home.dialog

import android.app.Dialog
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

class NewUserGuideFragment : DialogFragment() {

    private var mPlaceholder : View? = null


    fun initView() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        if (dialog != null) {
            // requestWindowFeature can throw once content is set. The exception is swallowed, so
            // the dialog falls back to its default title handling instead of failing.
            try {
                //去掉标题
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (e: java.lang.Exception) {
            }
            try {
                val window = dialog.window
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.statusBarColor = Color.TRANSPARENT
                    // Zero decor padding together with MATCH_PARENT width and height lets the
                    // content reach the screen edges.
                    window.decorView.setPadding(0, 0, 0, 0)
                    //  设置宽高
                    val attr = window.attributes
                    attr.width = ViewGroup.LayoutParams.MATCH_PARENT
                    attr.height = ViewGroup.LayoutParams.MATCH_PARENT
                    attr.gravity = Gravity.TOP
                    window.attributes = attr
                    // A ColorDrawable created without a color is transparent, which replaces the
                    // themed dialog background.
                    window.setBackgroundDrawable(ColorDrawable())
                }
            } catch (e: Exception) {
            }
        }
        // The view is inflated without a parent, so the window attributes set above decide its
        // size.
        val rootView = inflater.inflate(R.layout.dialog_newuser_guide, null)
        return rootView
    }
}
