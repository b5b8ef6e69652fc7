/*
 * Draws a burst of coin bitmaps around the centre of one view, flies them to the top centre of
 * another, then counts a balance up and reports it. The constructor reads both views' screen
 * positions and scatters the coins. start() launches a main-thread coroutine that, every 50 ms,
 * reveals a coin, shakes it, then flies it, redrawing through invalidate() and onDraw. When the
 * first coin lands, the balance animation runs and feeds each value to mListener, ending with
 * onFinish. Coin positions and alphas are shared mutable state that the animators write and
 * drawCoins reads.
 */
package com.xx.wf.ui.view

import android.animation.Animator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.CycleInterpolator
import base64.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class RewardCoinAnimator(
    context: Context, attachView: View,  currentBalance: Long, increment: Long, coinNumber: Int=9, targetView: View, iconRes: Int=0,
) : View(context) {
    private val attachView: View = attachView
     private var currentBalance: Long = currentBalance
    private val increment: Long = increment
    private val coinCount: Int = coinNumber
    private val targetView: View = targetView
    /**
     * Filled once by initCoins; each entry is then moved and faded in place by the animators.
     */
    private val coins = ArrayList<Coin>()
    private val targetX: Int
    private val targetY: Int
    private val iconBitmap: Bitmap?
    var mListener: Listener? = null

    /**
     * Keeps its own alpha apart from the paint, and drawCoins copies it into the paint before each
     * draw. Each coin is created with alpha 0, so it stays invisible until showCoin.
     */
    class Coin(val position: Point, private var _alpha: Int, val paint: Paint) {
        val alpha: Int
            get() = this._alpha

        fun setAlpha(alpha: Int) {
            this._alpha = alpha
        }
    }

    /**
     * onProgress receives each intermediate balance during the count-up, and onFinish is called
     * after the last one.
     */
    interface Listener {
        fun onProgress(currentBalance: Long)
        fun onFinish()
    }

    init {
        // 计算目标视图在屏幕上的位置
        val targetLocation = IntArray(2)
        // Positions are read once, here and in initCoins, so both views must already be laid out;
        // later moves of either view are not followed.
        targetView.getLocationOnScreen(targetLocation)
        // The target is the horizontal centre and top edge of targetView in screen coordinates,
        // which drawCoins uses directly as canvas coordinates.
        targetX = targetLocation[0] + (0.5 * targetView.width).toInt()
        targetY = targetLocation[1] + (0.0 * targetView.height).toInt()

        initCoins()
        // One bitmap is decoded here and shared by every coin; with no icon (iconRes 0) it is null
        // and no coin is drawn.
        iconBitmap = BitmapFactory.decodeResource(context.resources, iconRes)
    }

    private fun launchCoinAnimation() {
        // This counter is shared by every coin's callbacks, which all run on the main thread, so
        // only the first landing starts the balance count.
        var completedAnimations = 0

        CoroutineScope(Dispatchers.Main).launch {
            for (coin in coins) {
                //显示金币
                showCoin(coin) {
                    //抖动一下
                    shakeCoin(coin) {
                        //飞到目标视图去
                        flyCoin(coin) {
                            completedAnimations++
                            if (completedAnimations == 1) {
                                //增加中奖金额动画
                                animateTextIncrease()
                            }
                        }
                    }
                }
                // Staggers the coins 50 ms apart; with the default 9 coins, the last one starts
                // 400 ms after the first.
                delay(50)
            }
        }
    }

    private fun drawCoins(canvas: Canvas?) {
        val iconBitmap = iconBitmap ?: return
        for (coin in coins) {
            coin.paint.alpha = coin.alpha
            // Each coin is drawn as an 80 by 80 square with its top-left corner at position.
            canvas?.drawBitmap(
                iconBitmap,
                null,
                RectF(
                    coin.position.x.toFloat(),
                    coin.position.y.toFloat(),
                    coin.position.x + 80f,
                    coin.position.y + 80f
                ),
                coin.paint
            )
        }
    }

    private fun flyCoin(coin: Coin, onEnd: () -> Unit) {
        val startX = coin.position.x
        // x and y run as two separate 1200 ms animators with the same interpolator, so they finish
        // together; only the x animator calls onEnd.
        var animator = ValueAnimator.ofInt(coin.position.x, targetX)
        animator.duration = 1200
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener {
            val currentValue = it.animatedValue as Int
            coin.position.x = currentValue
            // Alpha follows the share of the horizontal path still left. With startX 500 and
            // targetX 100, x 300 gives 200 / 400 × 255 = 127, reaching 0 on arrival.
            val alphaValue = ((currentValue - targetX).toFloat() / (startX - targetX) * alphaRange.last).toInt()
            coin.setAlpha(alphaValue)
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        animator.start()

        animator = ValueAnimator.ofInt(coin.position.y, targetY)
        animator.duration = 1200
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener {
            coin.position.y = it.animatedValue as Int
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        animator.start()
    }

    private fun initCoins() {
    // 获取源视图(attachView)在屏幕上的位置
    val sourceLocation = IntArray(2)
    attachView.getLocationOnScreen(sourceLocation)

    // 计算源视图中心在屏幕上的绝对坐标
    val sourceCenterX = sourceLocation[0] + (0.5 * attachView.width).toInt()
    val sourceCenterY = sourceLocation[1] + (0.5 * attachView.height).toInt()

    Logger.logDebug("当前viewAttach : $attachView,left=${attachView.left} right=${attachView.right} viewAttachX=$sourceCenterX")
    Logger.logDebug("当前viewAttach : $attachView,top=${attachView.top} bottom=${attachView.bottom} viewAttachY=$sourceCenterY")

    for (i in 1..coinCount) {
        // 以源视图中心为基准生成金币位置
        val coinX = sourceCenterX - 40 + offsetRange.random()
        val coinY = sourceCenterY - 40 + offsetRange.random()
        coins.add(Coin(Point(coinX, coinY), 0, Paint()))
    }
}

    private fun shakeCoin(coin: Coin, onEnd: () -> Unit) {
        // CycleInterpolator(1f) runs one sine period over 500 ms, so the coin moves 10 px down,
        // then 10 px above its start, and ends back at its starting y.
        var animator = ValueAnimator.ofInt(coin.position.y, coin.position.y + shakeRange.last)
        animator.duration = 500
        animator.interpolator = CycleInterpolator(1f)
        animator.addUpdateListener {
            coin.position.y = it.animatedValue as Int
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Reveals the coin at full alpha and continues at once; nothing is animated in this step.
     */
    private fun showCoin(coin: Coin, onShowEnd: () -> Unit) {
        coin.setAlpha(alphaRange.last)
        invalidate()
        onShowEnd?.invoke()
    }

    private fun animateTextIncrease() {
        val animator = ValueAnimator.ofObject(object : TypeEvaluator<Long> {
            override fun evaluate(
                fraction: Float,
                startValue: Long,
                endValue: Long
            ): Long {
                val currentValue = endValue * fraction
                return if (currentValue >= startValue) currentValue.toLong() else startValue
            }
        }, currentBalance, currentBalance + increment)

        // Counts from the current balance toward currentBalance + increment over 700 ms, and each
        // update stores the shown value back into currentBalance.
        animator.duration = 700

        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Long
            currentBalance = animatedValue
            mListener?.onProgress(animatedValue)
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                mListener?.onFinish()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        animator.start()
    }

    /**
     * DrawAllocation is suppressed because drawCoins creates a new RectF for every coin on every
     * frame.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawCoins(canvas)
    }

    /**
     * This is the only entry point for the animation. Until it runs, construction shows nothing
     * because every coin's alpha is still 0.
     */
    fun start() {
        launchCoinAnimation()
    }

    companion object {
        /**
         * These ranges set the scatter offset, the full alpha scale and the shake amplitude. Only
         * the upper bound of alphaRange and shakeRange is read.
         */
        private val offsetRange = IntRange(-70, 70)
        private val alphaRange = IntRange(0, 255)
        private val shakeRange = IntRange(0, 10)
    }
}
