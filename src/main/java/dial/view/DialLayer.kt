package dial.view

import android.graphics.Canvas
import android.graphics.RectF
import com.dialview.DialView

/**
 * One drawing layer of DialView.
 */
abstract class DialLayer(private val view: DialView) {
    protected val Int.dp: Int get() = (this * view.resources.displayMetrics.density).toInt()

    /** color with its alpha set to alpha (0..1). */
    protected fun blendColor(color: Int, alpha: Float): Int =
        (color and 0xFFFFFF) or ((alpha * 255).toInt().coerceIn(0, 255) shl 24)

    abstract fun draw(canvas: Canvas)

    open fun updateLayout(rectF: RectF, textHeight: Float) {}

    open fun updateGeometry(rectF: RectF, textHeight: Float) {}
}
