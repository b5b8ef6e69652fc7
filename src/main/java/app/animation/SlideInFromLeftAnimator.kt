/*
 * Builds one 400 ms animator that slides a view in from one root-view width to the left, slowing
 * as it arrives. A root view of width 0 gives no motion.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

class SlideInFromLeftAnimator : ViewAnimation {
    override fun createAnimators(
        view: View,

    ): Array<Animator> {
        return arrayOf(
            ObjectAnimator
                .ofFloat(view, "translationX", -view.rootView.width.toFloat(), 0.0f).apply {
                    duration = 400
                    interpolator = DecelerateInterpolator(1.8f)
                }
        )
    }


}
