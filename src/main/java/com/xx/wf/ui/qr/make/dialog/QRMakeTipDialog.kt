/*
 * A centered dialog without a title whose only wired action is its OK button, which dismisses it
 * and finishes the hosting activity. onCreateView styles the window and inflates the layout. The
 * button handler is attached in onResume, once the view exists.
 */
package com.xx.wf.ui.qr.make.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.wifispeed.check.R

class QRMakeTipDialog : DialogFragment() {

    companion object {

        fun show(fmgr: FragmentManager) {
            QRMakeTipDialog().show(fmgr, "wifi_save_tip")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When there is no dialog, no layout is inflated and null is returned.
        dialog?.run {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (ex: Exception) {
            }
            window!!.run {
                // 获取和取消默认Dialog之间间隙
                decorView.setPadding(0, 0, 0, 0)
                attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.CENTER
                    setAttributes(this)
                }
                setBackgroundDrawable(ColorDrawable())
                return inflater.inflate(R.layout.dialog_qrmack_tip, null)
            }
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        view?.run {
            findViewById<AppCompatButton>(R.id.qrmake_ok)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Finishing the activity after the dismiss means confirming the tip also
                    // leaves the screen that showed it; if the fragment is already detached,
                    // activity is null and only the dismiss happens.
                    dismiss()
                    activity?.finish()
                }
            })
        }
    }
}
