/*
 * dp2px rounds by adding 0.5 before truncating: 1.3 dp at density 2 is 2.6, which gives 3 px.
 */
package com.xx.wf.common.utils

import android.content.Context
import android.content.res.Resources

object DensityUtils {

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
