/*
 * Declares the three lifecycle callbacks that RippleLifecycleHolder forwards to its view.
 */
package ripple.lifecycle

interface RippleLifecycleListener {
    fun onDestroy()

    fun onPause()

    fun onResume()
}
