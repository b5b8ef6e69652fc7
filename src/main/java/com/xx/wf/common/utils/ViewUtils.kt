/*
 * Makes a view the only child of a container and, for banners, shows the container;
 * showBannerWithHeight sets the view to fill the container, then goes through showBannerView to
 * replaceChild.
 */
package com.xx.wf.common.utils

import android.view.View
import android.view.ViewGroup

/**
 * Puts a loaded banner or native ad view into its slot.
 */
object ViewUtils {

    /**
     * Makes view the only child of group, taking it out of any earlier parent.
     */
    fun replaceChild(group: ViewGroup?, view: View?) {
        if (group == null || view == null) return
        (view.parent as? ViewGroup)?.removeView(view)
        group.removeAllViews()
        group.addView(view)
    }

    fun showBannerView(group: ViewGroup?, view: View?) {
        replaceChild(group, view)
        if (view != null) group?.visibility = View.VISIBLE
    }

    /**
     * The view fills the group, whose height the screen sets.
     */
    fun showBannerWithHeight(group: ViewGroup?, view: View?) {
        view?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showBannerView(group, view)
    }
}
