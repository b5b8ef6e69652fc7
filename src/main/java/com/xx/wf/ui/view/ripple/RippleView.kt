/*
 * Draws expanding, fading circles centred in a square view. Each circle is removed once it passes
 * the maximum radius. The constructor reads XML attributes and copies them into the paint once.
 * onSizeChanged sets the centre and maximum radius and seeds a ripple, and start() adds another
 * ripple and sets running. Each onDraw pass draws every ripple, grows it by expandStep, recomputes
 * its alpha, lets spawnRipple add a trailing ripple, and then calls postInvalidate, so the
 * animation keeps itself going while running is true. pause, resume and reset change running and
 * the list, and start also hooks a lifecycle observer to the given owner.
 */
package com.xx.wf.ui.view.ripple

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.lifecycle.LifecycleOwner
import com.wifispeed.check.R
import com.xx.wf.ui.view.ripple.lifecycle.RippleLifecycleAdapter
import ripple.lifecycle.RippleLifecycleHolder
import ripplemodel.Ripple
import java.util.LinkedList

class RippleView : View {

    /**
     * Gates drawRipples: while false, onDraw draws nothing and stops requesting further frames.
     */
    private var running: Boolean = false
    /**
     * Set only when pause actually stopped a running animation, so resume restarts only what pause
     * stopped.
     */
    private var resumeOnShow: Boolean = false

    /**
     * 圆心坐标
     */
    private var centerX = 0f
    private var centerY = 0f

    /**
     * 最大的扩散半径
     */
    private var maxRadius = 0

    /**
     * 扩散圆的起点大小
     */
    private var startRadius = 0f

    private val paint: Paint = Paint()
    /**
     * Ripples are kept in creation order, so last() is the newest one; finished ripples are
     * removed through the iterator inside drawRipples.
     */
    private val ripples: MutableList<Ripple> = LinkedList()

    /**
     * Created on first use, so every observer registered by start shares one holder per view.
     */
    private val lifecycleHelper = lazy {
        RippleLifecycleHolder(this)
    }

    /**
     * 波纹颜色
     */
    @ColorInt
    private var color: Int = Color.RED

    /**
     * 波纹的扩散速度
     */
    private var expandStep = 0.5f

    /**
     * 波纹数量
     */
    private var maxRipples = 5

    /**
     * 画笔的样式
     */
    private var style: Paint.Style = Paint.Style.FILL

    /**
     * 描边宽度【 当样式为描边的时候】
     */
    private var strokeWidth: Float = 3f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Attributes must be read before setupPaint, because the paint copies style, strokeWidth and
     * color only at that point.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        //读取自定义属性
        readAttributes(attrs);
        // 初始化画笔
        setupPaint();
    }

    /**
     * Spacing is one maxRipples-th of the travel. For example, startRadius 0, maxRadius 100 and
     * maxRipples 5 give a new ripple once the newest passes radius 20.
     */
    private fun spawnRipple() {
        // With no ripple to measure from, nothing is spawned, so after reset the list stays empty
        // until start or a size change adds a seed.
        if (ripples.size <= 0) {
            return
        }

        //计算出实际的扇出长度
        val liquidRadius = startRadius + (maxRadius - startRadius) / maxRipples
        //判断扩散长度达到要求了，就新增加一个扩散 View
        if (ripples.last().radius > liquidRadius) {
            // The check runs before adding, so the list can reach maxRipples + 1 entries.
            if (ripples.size <= maxRipples) {
                ripples.add(
                    Ripple(startRadius, 255),
                )
            }
        }
    }

    /**
     * 注册信息
     */
    private fun registerLifecycle(lifecycleOwner: LifecycleOwner?) {
        // A null owner skips registration, and each call adds a new adapter observer.
        lifecycleOwner?.lifecycle?.addObserver(RippleLifecycleAdapter(getRippleLifecycle()))
    }

    /**
     * 获取自定义属性值
     */
    private fun readAttributes(attrs: AttributeSet?) {
        // Each index is matched against its attribute's R.styleable.RippleView constant.
        val typedAttr = context.obtainStyledAttributes(attrs, R.styleable.RippleView)
        val indexCount = typedAttr.indexCount
        for (i in 0 until indexCount) {
            // getIndex yields only the attributes actually present in attrs, so absent ones keep
            // the field initializers.
            val index = typedAttr.getIndex(i)
            // 按属性在 RippleView 样式中的下标读取
            when (index) {
                R.styleable.RippleView_ripple_color -> {
                    color = typedAttr.getColor(index, Color.RED)
                }

                R.styleable.RippleView_ripple_radius -> {
                    startRadius = typedAttr.getDimension(index, 0f)
                }

                R.styleable.RippleView_ripple_count -> {
                    maxRipples = typedAttr.getInt(index, 2)
                }

                R.styleable.RippleView_ripple_stroke -> {
                    strokeWidth = typedAttr.getDimension(index, strokeWidth)
                }

                R.styleable.RippleView_ripple_style -> {
                    // Any value other than FILL's ordinal maps to STROKE, so FILL_AND_STROKE is
                    // never chosen.
                    style = if (typedAttr.getInt(
                            index,
                            Paint.Style.FILL.ordinal
                        ) == Paint.Style.FILL.ordinal
                    ) Paint.Style.FILL else Paint.Style.STROKE
                }

                R.styleable.RippleView_ripple_velocity -> {
                    expandStep = typedAttr.getFloat(index, expandStep)
                }
            }
        }
    }

    /**
     * 初始化默认的扩散信息
     */
    private fun initRipples() {
        // 计算最大扩散半径
        maxRadius = ((width / 2) - strokeWidth).toInt()
        // maxRadius, set above, subtracts strokeWidth so a stroked ring stays inside the view; for
        // example, width 200 and stroke 3 give 97.
        centerX = width / 2f
        // Each size change adds another seed ripple without clearing the existing ones.
        centerY = height / 2f
        // 初始化第一圈扩散
        ripples.add(
            Ripple(startRadius, 255),
        )
    }

    /**
     * 初始化画笔
     */
    private fun setupPaint() {
        // Later changes to the attribute fields do not reach the paint, because they are copied
        // only here.
        paint.style = style
        paint.strokeWidth = strokeWidth
        paint.isDither = true
        paint.isAntiAlias = true
        paint.color = color
    }

    /**
     * 获取期望尺寸
     */
    private fun measureDimension(measureSpec: Int, defaultSize: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (specMode) {
            MeasureSpec.EXACTLY -> {
                specSize
            }

            MeasureSpec.AT_MOST -> {
                // wrap_content is capped by the parent: default 200 with spec 150 gives 150.
                defaultSize.coerceAtMost(specSize)
            }

            else -> {
                // With UNSPECIFIED, the default is used as is.
                defaultSize
            }
        }
    }

    /**
     * 绘制小球波纹
     */
    private fun drawRipples(canvas: Canvas) {
        // Returning here also skips postInvalidate, which ends the frame loop until resume or
        // start posts again.
        if (!running) {
            return
        }
        // 循环绘制小球波纹
        val iterator = ripples.iterator()
        while (iterator.hasNext()) {
            val ripple = iterator.next()
            // 设置画笔的透明度
            paint.alpha = ripple.alpha
            // 绘制一个扩散小球
            canvas.drawCircle(centerX, centerY, ripple.radius, paint)
            // 更新小球波纹属性

            // 扩散半径变大
            ripple.radius = ripple.radius + expandStep
            // Alpha fades linearly with radius: radius 50 of 100 gives 255 − 127.5, truncated to
            // 127.
            if (ripple.radius <= maxRadius) {
                // 计算设置透明度
                ripple.alpha = ((255f - ripple.radius / maxRadius * 255f)).toInt()
            } else {
                // 扩散完毕，删除迭代器数据
                iterator.remove()
            }
        }
        // 判断是否需要增加小球
        spawnRipple()
        // 刷新界面
        postInvalidate()
    }


    /**
     * 获取一个生命周期持有者
     */
    private fun getRippleLifecycle(): RippleLifecycleHolder {
        return lifecycleHelper.value
    }

    /**
     * 暂停动画
     */
    fun pause() {
        if (running) {
            resumeOnShow = true;
            running = false;
        }
    }

    /**
     * 恢复动画
     */
    fun resume() {
        // postInvalidate is needed because the stopped loop no longer posts frames by itself.
        if (resumeOnShow) {
            running = true;
            resumeOnShow = false;
            postInvalidate();
        }
    }

    /**
     * 开始动画
     */
    fun start(lifecycleOwner: LifecycleOwner?) {
        // Each call adds a ripple and another lifecycle observer, even if the animation is already
        // running.
        registerLifecycle(lifecycleOwner)
        running = true
        ripples.add(
            Ripple(startRadius, 255)
        )
        postInvalidate()
    }


    /**
     * 重置动画
     */
    fun reset() {
        // Clearing resumeOnShow stops a later resume() from restarting the animation, while
        // registered observers stay attached.
        resumeOnShow = false
        running = false
        ripples.clear()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 绘制小球波纹
        canvas?.let {
            drawRipples(it)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //获取相对尺寸
        val width = measureDimension(widthMeasureSpec, 200)
        val height = measureDimension(heightMeasureSpec, 200)
        //使用宽度和高度的最小值作为布局的大小，
        val diameter = minOf(width, height)

//给父容器 进行赋值
        setMeasuredDimension(diameter, diameter)

    }


    /**
     * initRipples needs the final width and height, which are first known here.
     */
    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        //尺寸发生改变的时候，进行初始化
        initRipples()
    }
}
