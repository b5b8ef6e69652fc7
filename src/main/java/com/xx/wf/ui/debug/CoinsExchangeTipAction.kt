/*
 * Shows CoinsExchangeTipDialog with the value 5000; the context must be a DebugActivity, or the
 * cast throws.
 */
package com.xx.wf.ui.debug

import android.content.Context

import com.xx.wf.ui.home.dialog.CoinsExchangeTipDialog

open class CoinsExchangeTipAction: ItemClickListener {
    override fun onClick(context: Context) {
        val dialog = CoinsExchangeTipDialog(context as DebugActivity, 5000)
        dialog.show()
    }

}
