/*
 * A centered dialog with one text field that sends its text back to the caller through the
 * Fragment Result API. show packs the title, hint, request key and initial text into the
 * arguments. onCreateView only styles the window and inflates the layout. onResume reads the
 * arguments, binds the views and picks password or plain mode from the title. OK sends non-empty
 * text under the caller's request key as "param_value" and closes the dialog; empty text shows a
 * toast instead.
 */
package com.xx.wf.ui.qr.make.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.wifispeed.check.R

class QRMakeInputDialog : DialogFragment() {

    private var mEdit: EditText? = null

    private var mEye: ImageView? = null

    private var mTitleView: TextView? = null

    private var mTitle: String = ""

    private var mHint: String = ""

    /**
     * 0 means password mode and 1 means plain mode; the OK handler reads it to pick which
     * empty-field toast to show.
     */
    private var mType: Int = 0

    /**
     * The result is published under this key, so the receiver must listen on the same string.
     */
    private var mRequestCode: String = ""

    private var mParam: String = ""

    companion object {

        /**
         * A null initStr is stored as null, and getString("param", "") in onResume turns it into
         * "", so the field starts empty.
         */
        fun show(fm: FragmentManager, title: String, hint: String, requestKey: String, initStr: String? = "") {
            QRMakeInputDialog().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("hint", hint)
                    putString("requestCode", requestKey)
                    putString("param", initStr)
                }
            }.show(fm, "wifi_input_password")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the fragment has no dialog, nothing is inflated and null is returned.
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
                // A ColorDrawable with no color is transparent, so only the inflated layout's own
                // background shows.
                setBackgroundDrawable(ColorDrawable())
                return inflater.inflate(R.layout.dialog_qrmack_input, null)
            }
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        // Arguments and listeners are rebuilt on every resume; setOnClickListener replaces the
        // previous listener, so repeated resumes do not stack handlers.
        arguments?.run {
            mTitle = getString("title", "")
            mHint = getString("hint", "")
            mRequestCode = getString("requestCode", "")
            mParam = getString("param", "")
        }
        view?.run {
            mEdit = findViewById(R.id.qrmake_input)
            mEye = findViewById(R.id.qrmake_ivEye)
            mTitleView = findViewById(R.id.qrmake_item_title)
            // The title is matched against the qr_make_password_txt text with contains, so any
            // title that includes that text, not only an equal one, selects password mode.
            if (mTitle.contains(getString(R.string.qr_make_password_txt))) {
                mType = 0
                mEdit?.run { setSingleLine() }
                mEdit?.run { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
                mEye?.run { visibility = View.VISIBLE }
                mEye?.run {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            mEdit?.run {
                                // The masked state is CLASS_TEXT | VARIATION_PASSWORD. The visible
                                // state sets VARIATION_VISIBLE_PASSWORD alone, so it never equals
                                // the masked value, and the next click masks the text again.
                                if (mEdit?.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                                    inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                } else {
                                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                }
                            }
                            // 切换后将EditText光标置于末尾
                            mEdit?.run {
                                val charSequence = text
                                val length = charSequence?.length ?: 0
                                setSelection(length)
                            }

                        }
                    })
                }
                // The prefill is password mode only and goes into an empty field only, so text
                // typed before a pause stays; the cursor is placed after mParam.
                if (mEdit?.text.isNullOrEmpty()) {
                    mEdit?.run { text = Editable.Factory.getInstance().newEditable(mParam) }
                    mEdit?.run { setSelection(mParam.length) }
                }
            } else {
                mType = 1
                // INVISIBLE rather than GONE keeps the eye icon's space in the layout.
                mEye?.run { visibility = View.INVISIBLE }
            }
            mTitleView?.run { text = mTitle }
            mEdit?.run { hint = mHint }
            findViewById<AppCompatButton>(R.id.qrmake_ok)?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val text = mEdit?.text.toString()
                        // TextUtils.isEmpty rejects only zero length, so a field of spaces is
                        // accepted and sent as it is.
                        if (!TextUtils.isEmpty(text)) {
                            // 设置Fragment的结果.
                            // 额外数据以Bundle的形式写入.
                            setFragmentResult(mRequestCode, Bundle().apply { putString("param_value", text) })
                            dismiss()
                        } else {
                            // The toast follows the mode: a password prompt for mType 0, a Wi-Fi
                            // name prompt otherwise.
                            if (mType == 0)
                                Toast.makeText(
                                    requireActivity(),
                                    getString(R.string.qr_make_enter_password_hint),
                                    Toast.LENGTH_LONG
                                ).show()
                            else
                                Toast.makeText(
                                    requireActivity(),
                                    getString(R.string.qr_make_enter_wifi_hint),
                                    Toast.LENGTH_LONG
                                ).show()
                        }
                    }
                })
            }
            findViewById<AppCompatButton>(R.id.qrmake_cancel)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }

    }
}
