/*
 * Forwards host lifecycle events to a RippleLifecycleListener. onResume, onPause and onDestroy are
 * relayed after the default handling, while onCreate, onStart and onStop only call the defaults.
 * RippleView attaches one adapter per start call.
 */
package com.xx.wf.ui.view.ripple.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import ripple.lifecycle.RippleLifecycleListener

class RippleLifecycleAdapter(
    private val listener: RippleLifecycleListener
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        listener.onDestroy()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        listener.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        listener.onPause()
    }
}
