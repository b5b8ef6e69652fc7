package com.xx.wf.ui.debug

import android.content.Context

/**
 * Pairs a label with its action; click only forwards to the listener.
 */
class DebugItem(val string: String,private val clickListener:ItemClickListener) {
  fun click(context: Context) {
    clickListener.onClick(context)
  }
}
