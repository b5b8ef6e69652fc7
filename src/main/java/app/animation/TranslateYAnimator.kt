/*
 * Builds one 400 ms animator that moves a view up into place from one measured height below it,
 * slowing as it arrives. An unmeasured view, with height 0, does not move.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

class TranslateYAnimator : ViewAnimation {
    override fun createAnimators(
        view: View,
    ): Array<Animator> {
        return arrayOf(
            ObjectAnimator
                .ofFloat(view, "translationY", view.measuredHeight.toFloat(), 0.0f).apply {
                    duration = 400L
                    interpolator = DecelerateInterpolator(1.3f)
                }
        )
    }


}
