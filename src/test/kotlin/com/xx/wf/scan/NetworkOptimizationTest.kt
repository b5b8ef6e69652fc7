/*
 * Drives the network-optimization screen under Robolectric, with ScanTestSupport supplying the Rx
 * test clock. The tests check that the timed steps fill the task list one row at a time. They
 * check that the end of the run shows the result panel and an ad row, how back behaves before and
 * after the end, and that leaving the screen disposes the step timers. ScanTestSupport is created
 * in setUp before any activity is built, so the app's timers subscribe on its clock; tearDown
 * removes the hooks again.
 */
package com.xx.wf.scan

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_optimization.NetworkOptimizationFragment
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkOptimizationTest {
    private lateinit var t: ScanTestSupport

    @Before
    fun setUp() { t = ScanTestSupport() }

    @After
    fun tearDown() = t.reset()

    /**
     * Builds and fully starts the activity, then pairs it with the fragment in R.id.container; the
     * cast throws if another fragment sits there.
     */
    private fun open() = Robolectric.buildActivity(NetworkOptimizationActivity::class.java).setup().get().let {
        it to it.supportFragmentManager.findFragmentById(R.id.container) as NetworkOptimizationFragment
    }

    @Test
    fun stepsRunThenCompletionPanelAndTheAdRowThenBackLeaves() {
        val (activity, f) = open()
        // After 1000 ms only the first step row exists, and its progress is partway, inside
        // 40..80.
        t.run(1000)
        assertEquals(1, f.taskAdapter!!.mTasks.size)
        assertTrue(f.taskAdapter!!.mTasks[0].process in 40..80)
        // With 6000 ms in total, every step has run: rows 0 and 1 are finished and row 2 holds the
        // ad.
        t.run(5000)
        val tasks = f.taskAdapter!!.mTasks
        assertEquals(listOf(0, 1, 2), tasks.map { it.id })
        assertTrue(tasks[0].finished && tasks[1].finished)
        assertNotNull(tasks[2].adDisplay)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.rl_result)!!.visibility)
        assertEquals(View.INVISIBLE, f.requireView().findViewById<View>(R.id.tv_process_hint)!!.visibility)
        val list = f.requireView().findViewById<RecyclerView>(R.id.rvlist)!!
        assertEquals(3, list.adapter!!.itemCount)
        // after the slide the list reaches down to the ad bar
        t.run(1000)
        // The 1f delta absorbs rounding between the view's int top and the float bottom plus
        // translation.
        assertEquals(f.requireView().findViewById<View>(R.id.rlAd)!!.top.toFloat(), list.bottom + list.translationY, 1f)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backBeforeTheEndOffersExitDialog() {
        val (activity, f) = open()
        t.run(1000)
        activity.onBackPressedDispatcher.onBackPressed()
        t.idle()
        assertNotNull(f.childFragmentManager.fragments.filterIsInstance<ExitDialog>().firstOrNull())
        // Posting a result under the "ExitDialog" key acts as the dialog's confirm, and the
        // fragment finishes the activity on it.
        f.childFragmentManager.setFragmentResult("ExitDialog", android.os.Bundle())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachNewRowIsNotifiedAndFinishedRowsStayCompleteOnRebind() {
        val (_, f) = open()
        // The counter is attached before the timers advance, so it counts only rows notified from
        // here on.
        val rows = t.notifiedRows(f.taskAdapter!!)
        t.run(6000)
        assertEquals(3, rows())
        val list = f.requireView().findViewById<RecyclerView>(R.id.rvlist)!!
        val done = t.app.getString(R.string.optimization_complete)
        // After a rebind, finished rows show optimization_complete instead of a progress value.
        assertEquals(listOf(done, done), (0..1).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.process)!!.text.toString()
        })
    }

    @Test
    fun leavingMidRunEndsTheStepTimers() {
        val subs = mutableListOf<Disposable>()
        // Records every LambdaObserver that subscribes to an Observable so its disposed state can
        // be read after destroy; the hook returns the observer unchanged. t.reset clears this hook
        // in tearDown.
        RxJavaPlugins.setOnObservableSubscribe { _, o -> if (o is LambdaObserver<*>) subs.add(o); o }
        val c = Robolectric.buildActivity(NetworkOptimizationActivity::class.java).setup()
        t.run(3000)
        c.pause().stop().destroy()
        // 3000 ms is long enough for at least two step timers to have subscribed.
        assertTrue(subs.size >= 2)
        assertTrue(subs.all { it.isDisposed })
    }
}
