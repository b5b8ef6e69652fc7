package com.xx.wf.ui.view.bottombar

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object ImageUtils {
    /** The drawable of [resId], for Glide to load; null without an activity. */
    fun getImage(activity: FragmentActivity?, resId: Int): Drawable? = activity?.let { ContextCompat.getDrawable(it, resId) }
}
