/*
 * Finds a child of the fragment's root view; it throws if the view has not been created yet.
 */
package com.xx.wf

import android.view.View
import androidx.fragment.app.Fragment

fun <T : View> Fragment.findView(viewId: Int): T {
    val rootView = view!!
    return rootView.findViewById(viewId)
}
