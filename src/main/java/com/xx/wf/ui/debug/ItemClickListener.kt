/*
 * Callback that DebugItem.click invokes with the caller's context.
 */
package com.xx.wf.ui.debug

import android.content.Context

interface ItemClickListener{
  fun onClick(context: Context)
}
