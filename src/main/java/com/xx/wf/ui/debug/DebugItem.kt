/*
 * Pairs a display label with a listener, and click passes the given context straight to it.
 */
package com.xx.wf.ui.debug

import android.content.Context

class DebugItem(val label: String,private val action:ItemClickListener) {
  fun click(context: Context) {
    action.onClick(context)
  }
}
