/*
 * Looks up the framework dimen by name. getIdentifier returns 0 when no such resource exists, and
 * that case yields 0 here rather than a failed lookup.
 */
package util

import android.app.Activity

object StatusBarUtil {
    /** Height of the status bar in pixels, 0 where the system names none. */
    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
