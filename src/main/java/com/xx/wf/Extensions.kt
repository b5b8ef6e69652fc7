/*
 * Formats epoch milliseconds as yyyyMMdd in the default time zone and returns an empty string on
 * failure, and looks up drawable resource ids by name.
 */
package com.xx.wf

import android.content.Context
import java.text.SimpleDateFormat

fun Long.toDateString(): String {
    val sdf = SimpleDateFormat("yyyyMMdd")
    return try {
        sdf.format(this)
    } catch (e: java.lang.Exception) {
        ""
    }
}

fun String.getDrawableId(context: Context): Int {
    // Returns 0 when no drawable has that name.
    return context.resources.getIdentifier(this, "drawable", context.packageName)
}
