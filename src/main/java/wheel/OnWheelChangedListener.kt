package wheel

import com.xx.wf.ui.luck.tiger.view.WheelView

/**
 * wheel is nullable, so implementations must cope with a null view.
 */
interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel view whose state has changed.
     * @param oldValue the old value of current item.
     * @param newValue the new value of current item.
     */
    fun onValueChanged(wheel: WheelView?, oldValue: Int, newValue: Int)
}
