/*
 * Draws an animated swipe hint: a thick white S-shaped cubic curve scaled to the view size, with a
 * finger bitmap that travels along it. onSizeChanged sets the four curve points, and updatePath
 * builds the path and its PathMeasure from them. show then starts a looping animator whose frames
 * move the finger and cut the drawn path down to a segment, and onDraw paints both. hide stops the
 * loop and reports through the listener.
 */
package com.xx.wf.ui.luck.ggk

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import com.wifispeed.check.R

class GGKGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 路径点和控制点
    private val startPoint = PointF()
    private val endPoint = PointF()
    private val controlPoint1 = PointF()
    private val controlPoint2 = PointF()

    // 画笔相关
    private lateinit var guidePaint: Paint
    private lateinit var highlightPaint: Paint
    private lateinit var path: Path
    private lateinit var pathMeasure: PathMeasure

    // 动画相关
    private var animator: ValueAnimator? = null
    /**
     * Holds the x and y written by getPosTan each frame; onDraw uses them as the bitmap's top-left
     * corner, so that corner, not the image centre, follows the curve.
     */
    private val position = FloatArray(2)

    // 手指图片
    private lateinit var fingerBitmap: Bitmap

    private lateinit var onComplete: () -> Unit

    init {
        initPaints()
    }

    private fun initPaints() {
        guidePaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 80f
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        highlightPaint = Paint().apply {
            isAntiAlias = true
            color = Color.YELLOW
            style = Paint.Style.STROKE
            strokeWidth = 40f
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        path = Path()
        fingerBitmap = BitmapFactory.decodeResource(resources, R.drawable.ggk_finger)
    }

    private fun updatePath() {
        path.reset()
        path.moveTo(startPoint.x, startPoint.y)
        path.cubicTo(
            controlPoint1.x,
            controlPoint1.y,
            controlPoint2.x,
            controlPoint2.y,
            endPoint.x,
            endPoint.y
        )
        // Every frame in show reads this measure, so updatePath must run through onSizeChanged or
        // setup before the first animation update.
        pathMeasure = PathMeasure(path, false)
    }

    /**
     * Acts only while visible, so repeated calls cancel the loop and fire the callback once.
     */
    fun hide() {
        if (visibility == VISIBLE) {
            animator?.cancel()
            animator = null
            visibility = GONE
            onComplete.invoke()
        }
    }

    fun show() {
        visibility = VISIBLE

        // The value falls from 1 to 0 each second and restarts, so the finger runs from the end
        // point to the start point while the drawn segment grows from empty to the whole curve.
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            duration = 1000L
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float

                // 更新手指位置
                val distance = pathMeasure.length * value
                pathMeasure.getPosTan(distance, position, null)

                // 更新路径显示范围
                path.reset()
                // Example: with a length of 600 and a value of 0.25, the finger sits at distance
                // 150 and the segment from 150 to 600 replaces the path contents.
                pathMeasure.getSegment(
                    pathMeasure.length * value,
                    pathMeasure.length,
                    path,
                    true
                )
                postInvalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // 绘制路径（白色粗线）
        canvas?.drawPath(path, guidePaint)

        // 绘制手指图标
        canvas?.drawBitmap(fingerBitmap, position[0], position[1], null)
    }

    /**
     * With w = h = 1000 the curve runs from (833, 666) to (167, 333) through controls (-255, 667)
     * and (1553, 350), which lie outside the view and pull it left, then right.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 设置路径点位置
        startPoint.x = 0.833f * w
        startPoint.y = 0.666f * h

        // 设置控制点，创建S形曲线
        controlPoint1.x = -0.255f * w
        controlPoint1.y = 0.667f * h
        controlPoint2.x = 1.553f * w
        controlPoint2.y = 0.35f * h

        // 终点
        endPoint.x = 0.167f * w
        endPoint.y = 0.333f * h

        updatePath()
    }

    fun setOnCompleteListener(onComplete: () -> Unit) {
        this.onComplete = onComplete
    }

    /**
     * Rebuilds the full curve from the current points, replacing any segment the animation left in
     * path.
     */
    fun setup() {
        updatePath()
    }
}
