/*
 * Inflates a fixed layout into itself and keeps its three text views. Everything else animates the
 * card and views the caller passes in, so the caller owns those views and the timing of each step.
 * loadingView is shown by showOpening and hidden by hideOpening, and setLoadingText can change its
 * text at any time in between.
 */
package com.xx.wf.ui.main

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.wifispeed.check.R

/**
 * The round card that starts the speed test: on the Speed tab it shows the Wi-Fi state; on the
 * test screen it shows the opening line and brings the screen's parts in and out.
 */
class MainOpenView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val msgView: TextView
    private val loadingView: TextView

    init {
        // With attachToRoot true, the layout's views become children of this FrameLayout, so the
        // lookups below search this view.
        LayoutInflater.from(context).inflate(R.layout.widget_main_open, this, true)
        titleView = findViewById(R.id.openTitleView)
        msgView = findViewById(R.id.openMsgView)
        loadingView = findViewById(R.id.openLoadingView)
    }

    fun updateState(title: String, msg: String, icon: Drawable?) {
        titleView.text = title
        msgView.text = msg
        // The icon goes on the start side: left of the text in left-to-right layouts, right in
        // right-to-left ones. A null icon clears it.
        msgView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }

    /** The tap on the Speed tab: the card and the views beside it dip and come back. */
    fun attachViews(enterView: View, itemView: MainItemView) {
        for (view in listOf(this, enterView, itemView)) {
            // All three views dip to 0.3 in 190 ms and then return to 1 in another 190 ms. A tap
            // during a dip starts a new fade from the view's current alpha.
            view.animate().alpha(0.3f).setDuration(190).withEndAction {
                view.animate().alpha(1f).setDuration(190)
            }
        }
    }

    /** The test screen opens: the card shows its loading line and the given views fade in. */
    fun showOpening(toolBar: View, other: View?, details: View) {
        loadingView.visibility = View.VISIBLE
        // listOfNotNull drops other when it is null, so screens without that view can still call
        // this.
        for (view in listOfNotNull(toolBar, other, details)) {
            view.visibility = View.VISIBLE
            // Alpha is reset to 0 first, so the fade starts from invisible rather than from the
            // view's old opacity.
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(300)
        }
    }

    fun setLoadingText(text: String) {
        loadingView.text = text
    }

    /** Measuring starts: the opening details fade out. */
    fun hideOpening(details: View) {
        // INVISIBLE rather than GONE keeps the card's layout the same size.
        loadingView.visibility = View.INVISIBLE
        // Visibility changes only after the fade ends. Alpha is left at 0, so showing this view
        // again needs alpha reset first, as showOpening and showDetail do.
        details.animate().alpha(0f).setDuration(200).withEndAction { details.visibility = View.INVISIBLE }
    }

    /** The result is in: its details panel fades in. */
    fun showDetail(detail: View) {
        detail.visibility = View.VISIBLE
        detail.alpha = 0f
        detail.animate().alpha(1f).setDuration(300)
    }
}
