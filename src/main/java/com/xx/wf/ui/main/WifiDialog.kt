/*
 * A dialog fragment with a title, a message, one action button and a close icon. show() puts the
 * three texts into the arguments, attaches the click callback and commits a transaction that adds
 * the fragment to the activity's content container, optionally on the back stack. onViewCreated
 * reads the texts back from the arguments and wires the button to run the callback and then
 * dismiss. Touching outside the dialog window cancels it.
 */
package com.xx.wf.ui.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.wifispeed.check.R

class WifiDialog : DialogFragment() {

    private var contentView: TextView? = null
    private var ivClose: ImageView? = null
    private var titleView: TextView? = null
    private var openView: AppCompatButton? = null

    /**
     * Only show() assigns it, and it is not kept in the arguments, so a dialog that the system
     * re-creates has none and its open button only closes it.
     */
    lateinit var callBack: () -> Unit
    private var container: TextView? = null

    companion object {

        const val TAG = "WIFIDIALOG"

        const val ARG_TITLE = "title"
        const val ARG_CONTENT = "content"
        const val ARG_BT = "bt"

        /**
         * Returns without showing anything when activity is null.
         */
        fun show(
            activity: FragmentActivity?,
            title: String,
            content: String,
            bt: String,
            isStaySignIn: Boolean,
            callback: () -> Unit,
        ) {
            val fm = activity?.supportFragmentManager ?: return

            val dialog = WifiDialog()
            val bundle = Bundle()
            bundle.run {
                putString(ARG_TITLE, title)
                putString(ARG_CONTENT, content)
                putString(ARG_BT, bt)
            }
            dialog.arguments = bundle
            // Only the texts survive in the arguments; the callback lives just on this instance.
            dialog.callBack = callback

            val transaction = fm.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // Added through a transaction into the activity's content view rather than through
            // DialogFragment.show().
            transaction.add(android.R.id.content, dialog)
            // With isStaySignIn the transaction goes on the back stack, so Back pops the fragment.
            if (isStaySignIn) {
                transaction.addToBackStack(null)
            }
            transaction.commit()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Any exception from requesting the no-title feature is ignored and the dialog is still
        // returned.
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        catch (e: Exception) {
        }
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_wifi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.titleView)
        contentView = view.findViewById(R.id.contentView)
        openView = view.findViewById(R.id.openView)
        ivClose = view.findViewById(R.id.ivClose)

        // A missing key yields null, which leaves that view empty.
        arguments?.run {
            titleView?.text = getString(ARG_TITLE)

            contentView?.text = getString(ARG_CONTENT)

            openView?.text = getString(ARG_BT)
        }

        // The callback runs before dismiss, and only if show() assigned one.
        openView?.setOnClickListener {
            if (this::callBack.isInitialized) callBack()
            dismiss()
        }

        ivClose?.setOnClickListener { dismiss() }
        container?.setOnClickListener { }
    }
}
