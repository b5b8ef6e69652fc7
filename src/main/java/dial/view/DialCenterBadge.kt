/*
 * Draws a rounded pill centred on the dial with a short text beside it. updateLayout sizes the
 * pill from the given rect and measures the current text, and draw then paints both, so text must
 * be set before updateLayout or the vertical centring uses the old text's height.
 */
package dial.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.dialview.DialView

/**
 * 转盘中心徽章
 */
class DialCenterBadge(private val dialView: DialView) : DialLayer(dialView) {
    private var baseline: Float = 0f                 // 基线
    var text: String = ""                        // 显示的文本内容
    private val textOffset: Float = 5.dp.toFloat()             // 文本水平偏移量

    // 徽章背景区域
    private val bounds: RectF = RectF()
    // 徽章锚点区域
    private val anchorRect: RectF = RectF()

    // 背景画笔
    private val bgPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = blendColor(Color.WHITE, 0.05f)
    }
    private val textPaint = Paint().apply {
        textSize = 12.dp.toFloat()
        textAlign = Paint.Align.LEFT
        color = blendColor(Color.WHITE, 0.5f)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(bounds, bounds.width() / 2, bounds.width() / 2, bgPaint)
        canvas.drawText(text, anchorRect.centerX() + textOffset, anchorRect.centerY() - baseline, textPaint)
    }

    /**
     * Each half-size is applied on both sides of the centre, so the pill is 92dp wide and 32dp
     * tall.
     */
    override fun updateLayout(rectF: RectF, textHeight: Float) {
        val width = 46.dp.toFloat()
        val height = 16.dp.toFloat()
        bounds.set(
            rectF.centerX() - width,
            rectF.centerY() - height,
            rectF.centerX() + width,
            rectF.centerY() + height
        )
        anchorRect.set(rectF)

        val textBounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // Half the sum of glyph top and bottom; for top -12 and bottom 0 this is -6, and draw
        // subtracts it so the text sits 6px lower, centred on anchorRect.
        baseline = (textBounds.top + textBounds.bottom) / 2f
    }
}
