/*
 * Renders a scratch card: a grid of item images lies under an opaque mask bitmap that touch
 * strokes erase. onSizeChanged sizes the cells and the mask, builds the paints and paints the
 * mask. setData supplies the items, decodes their images into a cache and repaints the mask, using
 * the cover image when one is given. Each touch event extends one shared path, which onDraw stamps
 * onto the mask with DST_OUT. When the finger lifts, checkComplete measures the cleared share of
 * the mask and fires the completion callback once it passes maxRange; the listener setters must
 * run before setData and before any touch, because those callbacks are lateinit.
 */
package com.xx.wf.ui.luck.ggk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.wifispeed.check.R
import item.ItemInfo as GGKItem
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * 刮刮卡
 */
class GGKView : View{

    /**
     * Number of columns per row; cellSize is the view width divided by it, and cells wrap to a new
     * row every span items.
     */
    private var span: Int = 3
    private var cellSize: Float = 0f
    private var dividerWidth: Int = 0
    private var dividerColor: Int = 0
    private var roundRadius: Float = 0f
    private var borderColor: Int = 0
    private var borderWidth     : Int   = 0

    private val textPaint           = Paint()
    private val pathPaint           = Paint()
    private val maskPaint           = Paint()
    private val xferPaint           = Paint()
    private val bgPaint             = Paint()
    private val dividerPaint        = Paint()
    private val borderPaint         = Paint()

    private val cellPaint         = Paint()
    private val scratchPath         = Path()

    /**
     * Created in onSizeChanged at the view size minus padding and wrapped by maskCanvas in
     * drawMask. onDraw writes through maskCanvas, so drawMask must have run before the first draw.
     */
    private var maskBitmap          : Bitmap? = null
    private lateinit var maskCanvas : Canvas
    private var info: GGKInfo? = null

    /**
     * Each callback is lateinit: calling setData, touching the view or completing the card before
     * the matching setter runs throws UninitializedPropertyAccessException.
     */
    private lateinit var onCompleteListener: (GGKInfo?) -> Unit
    private lateinit var onStartListener: () -> Unit
    private lateinit var onInitCompleteListener: () -> Unit
    private lateinit var onDataCompleteListener: (GGKInfo) -> Unit

    /**
     * Start point of the current gesture, recorded on ACTION_DOWN.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f

    /**
     * 背景色
     */
    private var bgColor: Int = 0

    /**
     * 文字大小
     */
    private var textSize: Float = 0f

    /**
     * 文字颜色
     */
    private var textColor: Int = 0x000000

    /**
     * 遮罩层颜色
     */
    private var maskColor: Int = 0

    /**
     * 刮开多少比例算完成
     */
    private var maxRange: Float = 75f

    /**
     * Decoded item images keyed by drawable resource id; loadAllBitmaps fills it and drawCell
     * reads it. A repeated id is decoded again and replaces the earlier entry.
     */
    private val bitmapCache = HashMap<Int, Bitmap>()

    /**
     * Set once the cleared share passes maxRange, so later finger lifts skip checkComplete until
     * reset clears it.
     */
    private val completed = AtomicBoolean(false)

    /**
     * Resource id of the cover image; 0 or less makes drawMask fill the mask with maskColor
     * instead.
     */
    private var coverResId                 : Int = 0

    constructor(context: Context?) : super(context)
    /**
     * Only this constructor reads XML attributes; the one-argument constructor keeps the field
     * defaults, such as span 3 and maxRange 75.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context?.resources?.obtainAttributes(attrs, R.styleable.GGKView)
        if (typedArray != null) {
            bgColor       = typedArray.getColor(R.styleable.GGKView_ggk_bgColor, 0)
            textSize      = typedArray.getDimension(R.styleable.GGKView_ggk_textSize, 48f)
            textColor     = typedArray.getColor(R.styleable.GGKView_ggk_textColor, 0xff000000.toInt())
            maskColor     = typedArray.getColor(R.styleable.GGKView_ggk_maskColor,  0xff888888.toInt())
            span          = typedArray.getInt(R.styleable.GGKView_ggk_span, 3)
            dividerWidth  = typedArray.getDimensionPixelSize(R.styleable.GGKView_ggk_dividerWidth, 2)
            dividerColor  = typedArray.getColor(R.styleable.GGKView_ggk_dividerColor, 0xffffff00.toInt())
            borderWidth   = typedArray.getDimensionPixelSize(R.styleable.GGKView_ggk_borderWidth, 6)
            borderColor   = typedArray.getColor(R.styleable.GGKView_ggk_borderColor, 0xffffff00.toInt())
            roundRadius   = typedArray.getDimension(R.styleable.GGKView_ggk_roundRadius,  0f)
            typedArray.recycle()
        }
    }

    private fun loadBitmap(resId: Int) {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        bitmapCache[resId] = bitmap
    }

    /**
     * Counts mask pixels that are fully 0 (cleared by DST_OUT strokes) against the mask's
     * width*height (the view's size less its padding); e.g. 800x600 = 480000 pixels, 370000 cleared
     * gives about 77.1%, which beats the default 75. With no mask, the zero-filled array counts
     * every pixel as cleared.
     */
    private fun checkComplete() {
        val w = maskBitmap?.width ?: width
        val h = maskBitmap?.height ?: height
        val total = w * h

        val maskPixels = maskBitmap?.let {
            val pixels = IntArray(total)
            it.getPixels(pixels, 0, w, 0, 0, w, h)
            pixels
        } ?: IntArray(total)

        var transparentCount = 0f
        for (i in 0..w) {
            for (j in 0..h) {
                if (j*w + i < total) {
                    if (maskPixels[j*w + i] == 0) {
                        transparentCount ++
                    }
                }

            }
        }

        if (transparentCount > 0 && total > 0) {
            // Converts the count to a percentage before comparing, so maxRange is on a 0 to 100
            // scale.
            if (transparentCount * 100 / total > maxRange) {
                invalidate()
                // The flag is set before the callback runs, so onTouchEvent does not check again
                // on later lifts.
                completed.compareAndSet(false, true)
                onCompleteListener.invoke(info)
            }
        }
    }

    /**
     * First stamps a rounded rectangle with the plain xferPaint, then switches it to SRC_IN. The
     * cover image is therefore kept only where that shape was drawn, which gives the mask rounded
     * corners. The xfermode is cleared afterwards so the next call starts with a plain paint.
     */
    private fun drawMask(): Bitmap? {
        maskBitmap?.let {
            maskCanvas = Canvas(it)
            val rect = Rect(0, 0, it.width, it.height)
            maskCanvas.drawRoundRect(RectF(rect), roundRadius, roundRadius, xferPaint)
            xferPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            if (coverResId <= 0) {
                fillMaskColor()
            } else {
                var coverBitmap = BitmapFactory.decodeResource(context.resources, coverResId)
                coverBitmap = coverBitmap.copy(Bitmap.Config.ARGB_8888, true)
                val w = coverBitmap.width
                val h = coverBitmap.height
                val matrix = Matrix()
                // Stretches the cover to the mask on each axis independently; e.g. a 400x300 cover
                // on an 800x600 mask scales by 2 and 2.
                matrix.setScale(it.width / w.toFloat(), it.height / h.toFloat())
                maskCanvas.drawBitmap(coverBitmap, matrix, xferPaint)
                coverBitmap.recycle()
            }
            xferPaint.xfermode = null
        }
        return maskBitmap
    }

    /**
     * Fills the whole view with bgColor, using the same corner radius as the mask and border.
     */
    private fun drawBackground(canvas: Canvas?) {
        canvas?.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), roundRadius, roundRadius, bgPaint)
    }

    private fun drawBorder(canvas: Canvas?) {
        // A stroke straddles its path, so insetting by half the width keeps the whole border
        // inside the view; e.g. a 6 px border is drawn on a rectangle inset by 3 px.
        val halfStrokeWidth = (borderWidth/2f)
        canvas?.drawRoundRect(halfStrokeWidth, halfStrokeWidth, width-halfStrokeWidth, height-halfStrokeWidth, roundRadius, roundRadius, borderPaint)
    }

    /**
     * Lays items out row by row. With span 3 and cellSize 266, index 4 gives column 1, row 1, so
     * the cell starts at (266, 266).
     */
    private fun drawCells(canvas: Canvas?) {

        val wordWidth = cellSize
        val list = info?.images
        var col = 0
        var row = 0

        list?.forEachIndexed { i, item ->
            col = i % span
            if (col == 0 && i > 0) {
                row++
            }
            drawCell(col * wordWidth, row * wordWidth, canvas, item, i)
        }
    }

    /**
     * Draws a vertical line on the left edge of every cell outside the first column and a
     * horizontal line on the top edge of every cell outside the first row, so no line is drawn
     * along the outer edges. If info is set but has no images, one cell is still counted.
     */
    private fun drawDividers(canvas: Canvas?) {
        info ?: return
        val wordWidth = cellSize
        val list = info?.images
        val total = list?.size ?: 1
        var col = 0
        var row = 0
        for (i in 0 until total) {
            col = i % span
            if (col == 0 && i > 0) {
                row++
            }

            val startX = col * wordWidth
            val endX = startX + wordWidth
            val startY = row * wordWidth
            val endY = startY + wordWidth
            if (col != 0) {
                canvas?.drawLine(startX, startY, startX, endY, dividerPaint)
            }
            if (row != 0) {
                canvas?.drawLine(startX, startY, endX, startY, dividerPaint)
            }

        }
    }

    /**
     * Centres the cached image in its cell; e.g. with cellSize 266 and a 100 px wide image, left
     * is x + 133 - 50 = x + 83.
     */
    private fun drawCell(x: Float, y: Float, canvas: Canvas?, item: GGKItem, index: Int) {
        val bitmap = bitmapCache[item.drawableId]
        val left = x + cellSize/2 - (bitmap?.width?.div(2) ?: 0)
        val top = y + cellSize/2 - (bitmap?.height?.div(2) ?: 0)
        val right = x + cellSize
        val bottom = y + cellSize
        // The rounded cell background, inset 4 px on every side, is yellow for items whose lottery
        // flag is set and grey otherwise.
        if (item.lottery) {
            cellPaint.color = 0xffffff00.toInt()
        } else {
            cellPaint.color = 0xff888888.toInt()
        }
        canvas?.drawRoundRect(x+4, y+4, right-4, bottom-4, 10f, 10f, cellPaint)
        if (bitmap != null) {
            canvas?.drawBitmap(bitmap, left, top, null)
        }
    }

    private fun fillMaskColor() {
        // Drawn with maskPaint rather than xferPaint, so the rounded fill in maskColor covers the
        // mask on its own.
        maskCanvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), roundRadius, roundRadius, maskPaint)
    }

    private fun loadAllBitmaps() {
        info?.images?.forEach { item ->
            if (item.drawableId != -1) {
                loadBitmap(item.drawableId)
            }
        }
    }

    /**
     * Paints are built only here, called from onSizeChanged, so colour and size setters used after
     * layout do not reach the paints until the size changes again.
     */
    @SuppressLint("WrongConstant")
    private fun initPaints() {
        textPaint.run {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = textColor
            this.textSize = this@GGKView.textSize
            textAlign = Paint.Align.CENTER
            isDither = true
        }
        maskPaint.run {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = maskColor
            isDither = true
        }
        pathPaint.run {
            isAntiAlias = true
            style = Paint.Style.STROKE
            // The scratch stroke is a quarter of the view width; e.g. an 800 px wide view gives a
            // 200 px brush.
            strokeWidth = (this@GGKView.width shr 2).toFloat()
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
        bgPaint.run {
            isAntiAlias = true
            this.color = bgColor
            this.style = Paint.Style.FILL
        }
        xferPaint.run {
            isAntiAlias = true
            isDither = true
            flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        }
        dividerPaint.run {
            isAntiAlias = true
            color = dividerColor
            style = Paint.Style.STROKE
            strokeWidth = dividerWidth.toFloat()
        }
        cellPaint.run {
            isAntiAlias = true
            color = dividerColor
            style = Paint.Style.FILL
        }
        borderPaint.run {
            isAntiAlias = true
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
        }
        xferPaint.run {
            isDither = true
            flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        }
    }

    /**
     * Recycles every cached image but leaves the entries in the map.
     */
    fun recycleBitmaps() {
        bitmapCache.values.forEach { item ->
            item?.recycle()
        }
    }

    /**
     * Repaints a full mask, discards the scratch path and clears the completed flag, so the card
     * can be scratched and completed again.
     */
    fun reset() {
        drawMask()
        scratchPath.reset()
        completed.set(false)
        invalidate()
    }

    /**
     * Draws background, cells and dividers, then the mask over them, and the border last so it
     * stays visible above the mask.
     */
    override fun onDraw(canvas: Canvas?) {
        drawBackground(canvas)
        drawCells(canvas)
        drawDividers(canvas)

        maskBitmap?.let { bitmap ->
            canvas?.drawBitmap(bitmap, 0f, 0f, maskPaint)
        }
        // The path is erased into the mask bitmap after that bitmap has been drawn, so new strokes
        // show on the next frame; onTouchEvent invalidates on every event to bring that frame.
        maskCanvas.drawPath(scratchPath, pathPaint)
        drawBorder(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Integer division; e.g. width 800 with span 3 gives cells of 266 px, leaving 2 px unused
        // on the right.
        cellSize = (width / span).toFloat()

        maskBitmap = Bitmap.createBitmap(width - paddingStart - paddingEnd, height - paddingTop - paddingBottom, Bitmap.Config.ARGB_8888)
        initPaints()
        drawMask()
        // Set after initPaints, so the brush removes mask pixels where it passes instead of
        // painting over them.
        pathPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)


    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture. Each
     * ACTION_MOVE adds a straight segment to the shared path.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return true

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                scratchPath.moveTo(touchDownX, touchDownY)
                onStartListener.invoke()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - touchDownX)
                val dy = abs(event.y - touchDownY)
                if (dx > 10 || dy > 10) {
                }
                scratchPath.lineTo(event.x, event.y)
            }
            // Measuring the mask scans every pixel, so it is done only when the finger lifts and
            // only while the card is not yet completed.
            MotionEvent.ACTION_UP -> {
                if (!completed.get()) {
                    checkComplete()
                }
            }
            else -> {}
        }

        invalidate()
        return true
    }

    /**
     * These setters only store values; none of them triggers a redraw.
     */
    fun setBgColor(bgColor: Int) {
        this.bgColor = bgColor
    }

    /**
     * The data-complete callback runs before coverResId is updated. When the view has no size yet,
     * the mask is painted later by onSizeChanged.
     */
    fun setData(data: GGKInfo) {
        this.info = data
        loadAllBitmaps()
        onDataCompleteListener.invoke(data)
        this.coverResId = data.coverId
        if (width > 0 && height > 0) {
            drawMask()
        }
    }

    fun setDataCompleteListener(onSetDataComplete: (GGKInfo) -> Unit) {
        onDataCompleteListener = onSetDataComplete
    }

    fun setDividerColor(dividerColor: Int) {
        this.dividerColor = dividerColor
    }

    fun setDividerWidth(dividerWidth: Int) {
        this.dividerWidth = dividerWidth
    }

    fun setMaskColor(maskColor: Int) {
        this.maskColor = maskColor
    }

    fun setMaxRange(maxRange: Float) {
        this.maxRange = maxRange
    }

    fun setOnCompleteListener(onComplete: (GGKInfo?) -> Unit) {
        onCompleteListener = onComplete
    }

    fun setOnInitCompleteListener(onInitComplete: () -> Unit) {
        onInitCompleteListener = onInitComplete
    }

    fun setOnStartListener(startListener: () -> Unit) {
        onStartListener = startListener
    }

    fun setRoundRadius(roundRadius: Float) {
        this.roundRadius = roundRadius
    }

    fun setSpan(span: Int) {
        this.span = span
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
    }

    companion object {

    }

}
