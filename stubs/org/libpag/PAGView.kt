// Stand-in for libpag's PAGView (org.libpag): instead of rendering the composition with the native engine, it shows a
// plain shape in a colour of the composition and times the playback (duration x repeatCount, repeatCount <= 0 loops),
// calling its listeners as libpag does.
package org.libpag

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PAGView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : View(context, attrs) {

    interface PAGViewListener {
        fun onAnimationStart(view: PAGView?)
        fun onAnimationEnd(view: PAGView?)
        fun onAnimationCancel(view: PAGView?)
        fun onAnimationRepeat(view: PAGView?)
    }

    private val listeners = ArrayList<PAGViewListener>()
    private var animator: ValueAnimator? = null
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // libpag is Java: both `repeatCount = n` and `setRepeatCount(n)` are used by callers
    var repeatCount: Int = 1
        @JvmName("repeatCountValue") get
        @JvmName("repeatCountAssign") set

    fun setRepeatCount(count: Int) { repeatCount = count }

    var composition: PAGComposition? = null
        @JvmName("compositionValue") get
        @JvmName("compositionAssign") set(value) { field = value; invalidate() }

    fun setComposition(value: PAGComposition?) { composition = value }

    fun isPlaying(): Boolean = animator?.isRunning == true

    fun addListener(listener: PAGViewListener) { listeners.add(listener) }

    fun removeListener(listener: PAGViewListener) { listeners.remove(listener) }

    fun play() {
        val c = composition ?: return
        quietCancel()
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = c.duration() / 1000
        anim.repeatCount = if (repeatCount <= 0) ValueAnimator.INFINITE else repeatCount - 1
        anim.addUpdateListener { progress = it.animatedValue as Float; invalidate() }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) = notifyListeners { it.onAnimationStart(this@PAGView) }
            override fun onAnimationRepeat(animation: Animator) = notifyListeners { it.onAnimationRepeat(this@PAGView) }
            override fun onAnimationEnd(animation: Animator) = notifyListeners { it.onAnimationEnd(this@PAGView) }
        })
        animator = anim
        anim.start()
    }

    fun stop() {
        if (isPlaying()) {
            quietCancel()
            notifyListeners { it.onAnimationCancel(this) }
        }
    }

    private fun quietCancel() {
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    // a copy, as listeners may remove themselves when called
    private fun notifyListeners(call: (PAGViewListener) -> Unit) = ArrayList(listeners).forEach(call)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        quietCancel()
    }

    /**
     * Draws a circle tinted by a hue from the path's hash, with a radius that grows from 80% of
     * half the shorter side to all of it as progress goes from 0 to 1; a 200x100 view at progress
     * 0.5 gives 50 * 0.9 = 45. libpag draws the composition's frames instead.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val c = composition ?: return
        val hue = ((c.path.hashCode() and 0x7fffffff) % 360).toFloat()
        paint.color = Color.HSVToColor(160, floatArrayOf(hue, 0.6f, 0.9f))
        val r = minOf(width, height) / 2f * (0.8f + 0.2f * progress)
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
    }
}
