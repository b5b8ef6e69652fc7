/*
 * Shows a text-entry dialog and passes the entered text to a caller's callback. show() puts the
 * title, hint and button text into the arguments, sets the callback, and adds the fragment to
 * android.R.id.content with a transaction. onViewCreated binds the views, fills them from the
 * arguments and attaches the watcher. The watcher enables the button only for non-blank text. The
 * button hands the text to the callback and dismisses.
 */
package com.xx.wf.ui.view

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.wifispeed.check.R

class FillInDialog : DialogFragment() {
    /**
     * This is assigned only by show() and is not stored in the arguments, so a dialog that the
     * system restores (e.g. after a rotation) has none and closes at once.
     */
    lateinit var callBack: (String) -> Unit
    lateinit var titleView: TextView
    lateinit var contentView: EditText
    lateinit var openView: AppCompatButton
    lateinit var ivClose: ImageView
    /**
     * It reads contentView and openView, so it must be attached only after onViewCreated has bound
     * them.
     */
    var watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // The watcher is detached while the text is cleared. Otherwise setText would call
            // afterTextChanged again.
            contentView.removeTextChangedListener(this)
            // Whitespace-only input is cleared and keeps the button disabled, so the callback
            // never gets blank text. Other text is left as typed, with the cursor where it is.
            if (s.isBlank()) {
                contentView.setText("")
                openView.setEnabled(false)
            } else {
                openView.setEnabled(true)
            }
            contentView.addTextChangedListener(this)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs before any view exists. A click with an uninitialized callback would
        // throw UninitializedPropertyAccessException.
        if (!::callBack.isInitialized) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (e: Exception) {
            }
            // Lets a tap outside the dialog window dismiss it.
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing the container with attachToRoot false keeps its layout params without adding the
        // view twice.
        return inflater.inflate(R.layout.dialog_fill_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.titleView)
        contentView = view.findViewById(R.id.contentView)
        openView = view.findViewById(R.id.openView)
        ivClose = view.findViewById(R.id.ivClose)
        arguments?.let {
            titleView.text = it.getString(ARG_TITLE)
            // ARG_CONTENT becomes the hint, not prefilled text, so the field starts empty.
            contentView.hint = it.getString(ARG_CONTENT)
            openView.text = it.getString(ARG_BT)
        }
        contentView.addTextChangedListener(watcher)
        // The watcher only reacts to edits, so the disabled state for the empty field has to be
        // set here.
        openView.isEnabled = false
        openView.setOnClickListener {
            // Thanks to the watcher the text is never blank, but it may keep leading or trailing
            // spaces.
            callBack.invoke(contentView.text.toString())
            dismiss()
        }
        ivClose.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val TAG = "FillInDialog"
        const val ARG_TITLE = "title"
        const val ARG_CONTENT = "content"
        const val ARG_BT = "bt"

        fun show(
            activity: FragmentActivity?,
            title: String,
            content: String,
            bt: String,
            callback: (String) -> Unit
        ) {
            // With no activity nothing is shown and the callback is never called.
            if (activity == null) {
                return
            }
            activity.supportFragmentManager?.let {
                val dialog = FillInDialog()
                val bundle = Bundle()
                bundle.putString(ARG_TITLE, title)
                bundle.putString(ARG_CONTENT, content)
                bundle.putString(ARG_BT, bt)
                dialog.arguments = bundle
                // The callback is held only by this instance and is not in the bundle; see
                // callBack.
                dialog.callBack = callback
                val transaction = it.beginTransaction()
                transaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                // commit() is asynchronous, so the fragment appears once the manager runs the
                // transaction, not when show() returns.
                transaction
                    .add(android.R.id.content, dialog)
                    .commit()
            }
        }
    }
}
