/*
 * Builds one 300 ms animator that takes a view's alpha from startAlpha to fully opaque at a
 * constant rate.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class FadeInAnimator @JvmOverloads constructor(
    private val startAlpha: Float = 0.0f,
) : ViewAnimation {
    override fun createAnimators(
        view: View,

    ): Array<Animator> {
        // With the default 0.0, the view goes from invisible to opaque; the animator is returned
        // unstarted.
        val alphaAnimator = ObjectAnimator
            .ofFloat(view, "alpha", startAlpha, 1.0f).apply {
                duration = 300
                interpolator = LinearInterpolator()
            }
        return arrayOf(alphaAnimator)
    }

    companion object
}
