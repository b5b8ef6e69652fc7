/*
 * A row view that inflates its own item layout into itself and hands any click listener to the
 * inner open text view, so only that child reacts to clicks.
 */
package com.xx.wf.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.wifispeed.check.R

class MainItemView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
: RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_main_item, this, true)
    }

    // Initialized after the init block because it is declared below it; placed above, findViewById
    // would run before inflation and the null result would fail the non-null type.
    private val openTextView: TextView = findViewById(R.id.openView)
    override fun setOnClickListener(l: OnClickListener?) {
        openTextView.setOnClickListener(l)
    }

}
