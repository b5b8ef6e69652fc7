/*
 * Shows a centered confirmation dialog with no title and reports a confirm click through fragment
 * results. show() stores the request key in the arguments. onCreateView styles the window and
 * inflates the layout. onResume reads the key back and wires the buttons: confirming posts an
 * empty Bundle under that key and closes, while cancelling only closes.
 */
package com.xx.wf.ui.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.wifispeed.check.R

class DelTipDialog: DialogFragment() {

    companion object {
        private val REQUEST_KEY = "DelTipDialog"

        /**
         * Callers register a fragment result listener under this key to learn that the user
         * confirmed.
         */
        fun getRequestKey() = REQUEST_KEY

        fun show(manager: FragmentManager) {
            val fragment = DelTipDialog()
            val bundle = Bundle()
            bundle.putString("requestCode", getRequestKey())
            fragment.arguments = bundle
            fragment.show(manager, "history_del_tip")
        }
    }

    var mRequestCode = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If there is no dialog, no view is created and null is returned.
        dialog?.apply {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (e: Exception) {}
            window!!.let {
                // With the window set to full width, this leaves a 100-pixel margin on each side.
                it.decorView.setPadding(100, 0, 100, 0)
                val lp = it.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                lp.gravity = Gravity.CENTER
                it.attributes = lp
                it.setBackgroundDrawable(ColorDrawable())
            }
            return inflater.inflate(R.layout.dialog_history_del, null)
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        arguments?.let {
            // An empty default is used when the argument is missing. The result would then be
            // posted under the empty key.
            mRequestCode = it.getString("requestCode", "")
        }
        view?.apply {
            findViewById<TextView>(R.id.dialog_ok)?.setOnClickListener {
                setFragmentResult(mRequestCode, Bundle())
                dismiss()
            }
            findViewById<TextView>(R.id.dialog_cancel)?.setOnClickListener {
                dismiss()
            }
        }
    }
}
