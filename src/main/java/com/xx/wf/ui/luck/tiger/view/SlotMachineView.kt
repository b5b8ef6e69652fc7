/*
 * Each reel's state is one float in positions, counted in symbols. start animates every reel from
 * its current symbol to its target plus whole turns. onDraw paints whatever positions hold on each
 * frame. running counts the reels still moving, which blocks a new start and decides when the
 * listener fires.
 */
package com.xx.wf.ui.luck.tiger.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.random.Random

/**
 * Three reels of [SYMBOLS] symbols. [setReward] picks where the reels stop: reward 0..4 is three of that symbol, any
 * other reward a row that is not three alike. [start] spins the reels, which stop one after another; when the last
 * stops, the scroll listener gets the level the reels show (the symbol of three alike, else 5).
 */
class SlotMachineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        const val SYMBOLS = 6
        const val REELS = 3
        private const val TURNS = 3
        private val LABELS = arrayOf("7", "BAR", "$", "★", "♦", "♣")
        private val COLORS = intArrayOf(Color.RED, Color.BLUE, Color.rgb(0, 150, 0), Color.rgb(230, 160, 0), Color.MAGENTA, Color.DKGRAY)

        /**
         * Examples: [2,2,2] gives 2, while [1,1,3] gives 5. [5,5,5] also gives 5, because only
         * symbols 0..4 count as a level.
         */
        fun levelOf(row: IntArray): Int = if (row.all { it == row[0] } && row[0] < 5) row[0] else 5
    }

    private var listener: ((level: Int) -> Unit)? = null
    /** Position of each reel in symbols (fraction = between two symbols). */
    private val positions = FloatArray(REELS)
    private var target = IntArray(REELS)
    /**
     * Reels still spinning. start does nothing while this is above zero, and the listener fires
     * when it falls back to zero.
     */
    private var running = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()

    fun setOnScrollListener(listener: (level: Int) -> Unit) {
        this.listener = listener
    }

    fun setReward(reward: Int) {
        target = if (reward in 0..4) IntArray(REELS) { reward } else {
            var row: IntArray
            // Redraws random rows until levelOf returns 5. A mixed row passes, and so does three
            // of symbol 5.
            do { row = IntArray(REELS) { Random.nextInt(SYMBOLS) } } while (levelOf(row) != 5)
            row
        }
    }

    /** Symbols the reels show now. */
    fun shownRow(): IntArray = IntArray(REELS) { Math.round(positions[it]).mod(SYMBOLS) }

    fun start() {
        if (running > 0) return
        running = REELS
        for (i in 0 until REELS) {
            // Reducing the position into 0..6 keeps each spin the same length. For example, 20.0
            // becomes 2.0.
            val from = positions[i].mod(SYMBOLS.toFloat())
            // Reel i ends on a whole symbol after TURNS + i turns. Reel 2 with target 4 runs to
            // (3+2)*6+4 = 34, and 34 mod 6 = 4. The extra turn and the 400 ms longer duration per
            // reel make the reels stop left to right.
            val to = (TURNS + i) * SYMBOLS + target[i].toFloat()
            ValueAnimator.ofFloat(from, to).apply {
                duration = 1500L + 400L * i
                interpolator = DecelerateInterpolator()
                addUpdateListener { positions[i] = it.animatedValue as Float; invalidate() }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Snaps to the target in 0..5, the same symbol as the end value modulo
                        // SYMBOLS. The next start then begins from a small number, and shownRow
                        // reads exactly the target.
                        positions[i] = target[i].toFloat()
                        // The last reel to finish reports the level. At that point every position
                        // equals its target, so this is levelOf(target).
                        if (--running == 0) listener?.invoke(levelOf(shownRow()))
                    }
                })
                start()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width / REELS.toFloat()
        val h = height.toFloat()
        // One symbol box is 2h/5 tall and boxes sit h/2 apart, so a quarter-height text fits
        // inside.
        paint.textSize = h / 4
        for (i in 0 until REELS) {
            canvas.save()
            // Clipping to the reel's column cuts off the neighbour boxes that reach past the top
            // and bottom edges.
            canvas.clipRect(i * w, 0f, (i + 1) * w, h)
            paint.color = Color.WHITE
            canvas.drawRect(i * w + 4, 0f, (i + 1) * w - 4, h, paint)
            // the symbol at the reel's position sits in the middle, its neighbours above and below
            val base = Math.floor(positions[i].toDouble()).toInt()
            // base is the symbol centred at a whole position, and frac is how far the reel has
            // moved past it toward the next one.
            val frac = positions[i] - base
            for (k in -1..2) {
                val symbol = (base + k).mod(SYMBOLS)
                // Worked example: at position 7.25, base is 7 and frac is 0.25. Symbol 7 mod 6 = 1
                // sits h/8 above centre, and symbol 2 sits 3h/8 below it.
                val cy = h / 2 + (k - frac) * h / 2
                rect.set(i * w + 12, cy - h / 5, (i + 1) * w - 12, cy + h / 5)
                paint.color = COLORS[symbol]
                canvas.drawRoundRect(rect, 12f, 12f, paint)
                paint.color = Color.WHITE
                // Shifting the baseline down by a third of the text size puts the label roughly in
                // the middle of its box.
                canvas.drawText(LABELS[symbol], rect.centerX(), cy + paint.textSize / 3, paint)
            }
            canvas.restore()
        }
    }
}
