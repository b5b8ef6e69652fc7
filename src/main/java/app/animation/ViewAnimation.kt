/*
 * Contract that turns a view into the animators to play on it.
 */
package app.animation

import android.animation.Animator
import android.view.View

interface ViewAnimation {

    fun createAnimators(view: View): Array<Animator>
}
