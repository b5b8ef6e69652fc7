/*
 * Inflates its row layout into itself and reads three XML attributes once in init: the title, the
 * hint and whether the row is a switch. Exactly one of the content text and the switch is visible.
 * Switch rows are therefore read with getSwitchState and the other rows with getContentText.
 */
package com.xx.wf.ui.qr

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.wifispeed.check.R

/**
 * A row of the make form: a title and either a value (qmiHint while empty) or, with qmiSwitch, a
 * switch.
 */
class QRMakeItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val mTitle: TextView
    private val mContent: TextView
    private val mSwitch: SwitchCompat

    init {
        LayoutInflater.from(context).inflate(R.layout.view_qr_make_item, this, true)
        mTitle = findViewById(R.id.qmi_title)
        mContent = findViewById(R.id.qmi_content)
        mSwitch = findViewById(R.id.qmi_switch)
        // attrs may be null for rows built in code. Every attribute then takes its default: no
        // title, no hint and no switch.
        val a = context.obtainStyledAttributes(attrs, R.styleable.QRMakeItem)
        mTitle.text = a.getString(R.styleable.QRMakeItem_qmiTitle)
        mContent.hint = a.getString(R.styleable.QRMakeItem_qmiHint)
        val withSwitch = a.getBoolean(R.styleable.QRMakeItem_qmiSwitch, false)
        // Recycled right after the last read, so the array must not be used after this.
        a.recycle()
        mSwitch.visibility = if (withSwitch) View.VISIBLE else View.GONE
        // The row's kind is fixed here; nothing later changes which view shows.
        mContent.visibility = if (withSwitch) View.GONE else View.VISIBLE
    }

    fun setContentText(text: String) {
        mContent.text = text
    }

    fun getContentText(): String = mContent.text.toString()

    fun setContentInputType(type: Int) {
        mContent.inputType = type
    }

    fun getSwitchState(): Boolean = mSwitch.isChecked

    /** True when the row holds a value. */
    fun hasContent(): Boolean = mContent.text.isNotEmpty()
}
