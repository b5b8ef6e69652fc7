/*
 * Height in dp is pixels divided by density, so 1280 px at 2.0 gives 640, which is not small. A
 * null activity gives false.
 */
package screen

import android.app.Activity

object ScreenUtils {
    /** A screen shorter than 640dp (the award dialog then sets its sums closer to the top). */
    fun isSmallScreen(activity: Activity?): Boolean {
        val metrics = activity?.resources?.displayMetrics ?: return false
        return metrics.heightPixels / metrics.density < 640
    }
}
