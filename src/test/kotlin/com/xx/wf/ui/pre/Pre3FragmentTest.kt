/*
 * Checks the Pre3Fragment unlock dialog under Robolectric. Tapping the unlock view sends "reward"
 * through the dialog listener, and the repeating shake of that view stops after dismiss. Both
 * cases pause the Choreographer, so animation frames advance only as the looper clock is moved.
 */
package com.xx.wf.ui.pre

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.wifispeed.check.R
import com.xx.wf.BaseDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Pre3FragmentTest {

    @Test
    fun unlockReturnsRewardAfterTheVideo() {
        // The unlock button shakes without end: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<String?>()
        val dialog = Pre3Fragment.show(activity.supportFragmentManager, R.raw.logo, "Unlock")
        dialog.setDialogFragmentListener(object : BaseDialogFragment.DialogFragmentListener {
            override fun onResult(intent: Intent) { results += intent.getStringExtra("result") }
        })
        // 100 ms lets the show transaction and first layout run, so requireView finds the unlock
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        dialog.requireView().findViewById<ConstraintLayout>(R.id.unlockView)!!.performClick()
        // Two seconds of clock covers the delay before the result; the listener must have fired
        // exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("reward"), results)
    }

    @Test
    fun unlockButtonStopsShakingOnceTheDialogCloses() {
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = Pre3Fragment.show(activity.supportFragmentManager, R.raw.logo, "Unlock")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val button = dialog.requireView().findViewById<View>(R.id.unlockView)!!
        // moves the clock in frame-sized steps; counts the steps that find the button off its place
        fun shakes(ms: Long) = (1..ms / 50).count { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); button.translationX != 0f }
        // At 50 ms a step, 10 seconds is 200 steps, enough to span more than one shake.
        assertTrue(shakes(10_000) > 0) // it shakes, waits 3 s, shakes again
        dialog.dismiss()
        // Its count is ignored; it only drains a shake that may still be running.
        shakes(5_000) // a shake under way or due may still run
        // After the drain, all 100 further steps must find the button resting at translation 0.
        assertEquals(0, shakes(5_000))
    }
}
