/*
 * Forwards destroy, pause and resume events to a RippleView held only weakly, so the holder does
 * not keep the view alive; once the view is collected, events are silently dropped.
 */
package ripple.lifecycle

import com.xx.wf.ui.view.ripple.RippleView

import java.lang.ref.WeakReference

class RippleLifecycleHolder(view: RippleView) : RippleLifecycleListener {
    private val viewRef = WeakReference<RippleView>(view)
    override fun onDestroy() {
        viewRef.get()?.reset()
    }

    override fun onResume() {
        viewRef.get()?.resume()
    }

    override fun onPause() {
        viewRef.get()?.pause()
    }
}
