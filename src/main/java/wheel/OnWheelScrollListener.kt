/*
 * Notified when a WheelView's scrolling starts and finishes; the wheel may be null.
 */
package wheel

import com.xx.wf.ui.luck.tiger.view.WheelView

interface OnWheelScrollListener {

    fun onScrollingStarted(wheel: WheelView?)

    fun onScrollingFinished(wheel: WheelView?)
}
