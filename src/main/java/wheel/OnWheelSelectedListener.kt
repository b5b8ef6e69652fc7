/*
 * Receives the position chosen on a WheelView, which may be null.
 */
package wheel

import com.xx.wf.ui.luck.tiger.view.WheelView

interface OnWheelSelectedListener {
    fun onItemSelected(wheel: WheelView?, position: Int)
}
