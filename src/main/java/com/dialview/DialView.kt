/*
 * setScale stores the scale, lays out the numbers and grows them from 0 to full size over 300 ms,
 * then switches viewState from PRE to RUN. setSpeed maps a speed through angleOf into
 * numbers.currentAngle, which onDraw reads to aim the needle. onSizeChanged rebuilds the number
 * and badge geometry for the new bounds.
 */
package com.dialview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.animation.doOnEnd
import dial.view.DialCenterBadge
import dial.view.DialNumbers
import kotlin.math.cos
import kotlin.math.sin

/**
 * The speed dial: the scale's numbers on a ring (21° apart from -85°), a needle and the unit badge.
 */
class DialView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Changed only inside this view: PRE from setScale, RUN when its grow-in animation ends.
     */
    var viewState = ViewState.PRE
        private set

    private val numbers = DialNumbers(this)
    private val badge = DialCenterBadge(this)
    private val bounds = RectF()
    private val density = resources.displayMetrics.density
    /**
     * Sizing base for the number geometry, the badge layout and the needle length.
     */
    private val textHeight = 16 * density
    private var scale: List<Int> = emptyList()
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 3 * density
        color = Color.parseColor("#FF22EFA4")
    }

    init {
        numbers.textSize = 12 * density
        numbers.highlightTextSize = 16 * density
        numbers.highlightColor = needlePaint.color
    }

    fun setUnit(unit: String) {
        badge.text = unit
        // Laid out against the current bounds, which stay all zero until the first onSizeChanged.
        badge.updateLayout(bounds, textHeight)
        invalidate()
    }

    /** Lays out the numbers, which then grow in before the needle runs. */
    fun setScale(list: List<Int>) {
        scale = list
        numbers.layoutNumbers(list)
        viewState = ViewState.PRE
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener { a ->
                numbers.items.forEach { it.scale = a.animatedValue as Float }
                invalidate()
            }
            doOnEnd { viewState = ViewState.RUN }
            start()
        }
    }

    fun setSpeed(speed: Float) {
        numbers.currentAngle = angleOf(speed)
        invalidate()
    }

    /** 21° per step between neighbouring numbers, linear inside a step; capped at the last number. */
    fun angleOf(speed: Float): Float {
        if (scale.size < 2) return 0f
        for (i in 0 until scale.size - 1) {
            if (speed < scale[i + 1]) {
                // Example with scale [0, 5, 10, 50]: speed 30 first falls below 50 at i = 2, so
                // the angle is 21 × (2 + 20/40) = 52.5°. Speeds below the first number clamp to 0
                // through coerceAtLeast.
                return 21f * (i + ((speed - scale[i]) / (scale[i + 1] - scale[i])).coerceAtLeast(0f))
            }
        }
        // Example: a four-number scale caps at 21 × 3 = 63°.
        return 21f * (scale.size - 1)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        numbers.updateGeometry(bounds, textHeight)
        badge.updateLayout(bounds, textHeight)
        // After a resize the numbers are laid out again straight at full size, without the grow-in
        // animation.
        if (scale.isNotEmpty()) numbers.layoutNumbers(scale).forEach { it.scale = 1f }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        numbers.draw(canvas)
        if (numbers.currentAngle >= 0) {
            // Subtracting 85° turns the dial angle into the canvas angle, so 0 points at the first
            // number. Canvas y grows downward, so larger angles sweep clockwise.
            val angle = Math.toRadians((numbers.currentAngle - 85f).toDouble())
            val r = bounds.width() / 2 - 3 * textHeight
            canvas.drawLine(
                bounds.centerX(), bounds.centerY(),
                bounds.centerX() + r * cos(angle).toFloat(), bounds.centerY() + r * sin(angle).toFloat(),
                needlePaint
            )
        }
        badge.draw(canvas)
    }
}
