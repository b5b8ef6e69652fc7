/*
 * Lays out number labels around a circle, one every 21 degrees from -85 degrees, and draws them in
 * one of two modes. updateGeometry must run before layoutNumbers, which reads radius, centre and
 * textSize to place each label. In the PRE state each label is scaled and faded by its own values;
 * otherwise the label whose sector holds the pointer angle gets the highlight size and colour.
 */
package dial.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.dialview.DialView
import com.dialview.ViewState
import kotlin.math.cos
import kotlin.math.sin

/**
 * 环形数字盘
 */
class DialNumbers(private val dialView: DialView) : DialLayer(dialView) {
    var textSize: Float = 0f                    // 文本大小
    var highlightTextSize: Float = 0f         // 高亮文本大小
    private var radius: Float = 0f                     // 半径
    private var centerX: Float = 0f                   // 圆心坐标
    private var centerY: Float = 0f
    val items: MutableList<NumberItem> = mutableListOf()
    /**
     * At -1 the aligned angle is -86, below the first sector, so nothing is highlighted until this
     * is set.
     */
    var currentAngle: Float = -1f // 当前角度
    var textColor: Int = Color.WHITE       // 文本颜色
    var highlightColor: Int = Color.WHITE // 高亮颜色


    // 画笔
    private val paint = Paint().apply {
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        if (dialView.viewState == ViewState.PRE) {
            // 准备状态
            drawPreItems(canvas)
        } else {
            // 其他状态
            drawActiveItems(canvas)
        }
    }

    private fun drawPreItems(canvas: Canvas) {
        paint.color = textColor
        items.forEach { item ->
            paint.textSize = textSize * item.scale
            paint.color = blendColor(textColor, item.alpha)
            if (paint.textSize > 0) {
                canvas.drawText(item.title, item.cX, item.cY, paint)
            }
        }
    }

    private fun drawActiveItems(canvas: Canvas) {
        items.forEach { item ->
            // 起始角度 -85°，每个扇区 21°
            val alignAngle = currentAngle + -85f
            // 判断文字是否在当前指针扇区中
            if (alignAngle >= item.angle && alignAngle < item.angle + 21f) {
                paint.color = highlightColor
                paint.textSize = highlightTextSize
            } else {
                paint.color = blendColor(textColor, item.alpha)
                paint.textSize = textSize
            }
            canvas.drawText(item.title, item.cX, item.cY, paint)
        }
    }

    override fun updateGeometry(rectF: RectF, textHeight: Float) {
        val segmentSize = rectF.width() / 2f
        radius = segmentSize - textHeight
        // Halves right and bottom, so this is the rect's centre only when its left and top are 0.
        centerX = rectF.right / 2f
        centerY = rectF.bottom / 2f
    }

    fun layoutNumbers(numberList: List<Int>): List<NumberItem> {
        items.clear()
        val bounds = Rect()
        numberList.forEachIndexed { index, value ->
            val text = if (index > 5 && value >= 1000) {
                "${value / 1000}k"
            } else {
                "$value"
            }
            paint.textSize = textSize
            paint.getTextBounds(text, 0, text.length, bounds)
            // Integer half of glyph top plus bottom, subtracted so the label is centred vertically
            // on its point.
            val verticalOffset = (bounds.top + bounds.bottom) / 2
            val angle = (index * 21f + -85f).toDouble()
            val x = centerX + radius * cos(Math.toRadians(angle)).toFloat()
            val y = centerY + radius * sin(Math.toRadians(angle)).toFloat() - verticalOffset
            items.add(NumberItem(x, y, angle.toFloat(), 0f, 1f, text, value))
        }
        // Returns the same list held in items, which the next call clears.
        return items
    }
    data class NumberItem(
        var cX: Float,
        var cY: Float,
        var angle: Float,
        var scale: Float,
        var alpha: Float,
        val title: String,
        val number: Int
    )
}
