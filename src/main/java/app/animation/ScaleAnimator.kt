/*
 * Builds two 300 ms animators that grow a view's scaleX and scaleY together, from startScale to
 * full size, slowing toward the end.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

class ScaleAnimator @JvmOverloads constructor(
    private val startScale: Float = 0.5f,
) : ViewAnimation {
    override fun createAnimators(
        view: View,

    ): Array<Animator> {
        val scaleXAnimator = ObjectAnimator
            .ofFloat(view, "scaleX", startScale, 1.0f).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
            }
        val scaleYAnimator = ObjectAnimator
            .ofFloat(view, "scaleY", startScale, 1.0f).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
            }
        return arrayOf(scaleXAnimator, scaleYAnimator)
    }

    companion object
}
