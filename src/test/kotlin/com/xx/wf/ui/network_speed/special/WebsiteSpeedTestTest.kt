/*
 * Runs the website speed test screen under Robolectric and checks that each listed site is pinged
 * in turn, ends as not reached when its look-up fails, and leaves the progress ring at 100. Before
 * each case, the ping resolver is replaced with one that throws, and io work runs inline, so a
 * whole run finishes inside open() and settle(). Cases that need real threads go through
 * pingAheadOfMain, and one case uses a TestScheduler to leave a run unfinished. After each case,
 * the saved resolver is restored and every RxJava hook is cleared.
 */
package com.xx.wf.ui.network_speed.special

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.IntentArgs
import com.xx.wf.common.setValueOnMain
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.home.waitUntil
import com.xx.wf.ui.main.toolbox.ToolboxItem
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ping.PingNet
import java.net.InetAddress
import java.net.UnknownHostException
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import io.reactivex.rxjava3.schedulers.TestScheduler

@RunWith(RobolectricTestRunner::class)
class WebsiteSpeedTestTest {
    /**
     * The resolver is shared static state on PingNet, so the value present when the test instance
     * is built is kept here and put back in restore. Otherwise a replaced resolver would carry
     * into later tests.
     */
    private val realResolver = PingNet.resolver

    @Before
    fun noTrafficOffThisMachine() {
        // The shipped sites are never looked up or contacted here: names don't resolve, so each is "not reached".
        PingNet.resolver = { throw UnknownHostException(it) }
        // Trampoline runs each scheduled io task on the calling thread at once, so no other thread
        // takes part in the default cases.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun restore() {
        PingNet.resolver = realResolver
        // reset clears every RxJava hook, including the schedule handler that pingAheadOfMain
        // installs, not only the io handler.
        RxJavaPlugins.reset()
    }

    /**
     * setup() takes the activity through create, start and resume, with a ToolboxItem under "args"
     * and an IntentArgs under "args1".
     */
    private fun open() = Robolectric.buildActivity(WebsiteSpeedTestActivity::class.java,
        android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebsiteSpeedTestActivity::class.java)
            .putExtra("args", ToolboxItem("fun_speedtest_game", R.string.wifi_nearby_wify, R.drawable.website_steam, 3, "game", R.raw.website_game))
            .putExtra("args1", IntentArgs()))
        .setup().get()

    /**
     * The fragment is looked up each time rather than kept, because a retest replaces it.
     */
    private fun fragment(a: WebsiteSpeedTestActivity) = a.supportFragmentManager.findFragmentById(R.id.container) as WebsiteSpeedTestFragment

    /**
     * Runs queued and delayed main-looper tasks for two simulated seconds; tasks due later than
     * that stay queued.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun categorySitesArePingedInTurnAndShowNotReached() {
        val a = open()
        settle()
        val view = fragment(a).requireView()
        // Item type 0 marks a site row; exactly one row of type 1 is expected alongside them.
        val tasks = (view.findViewById<RecyclerView>(R.id.rvlist)!!.adapter as TaskAdapter).mTasks
        assertEquals(listOf("Steam", "Epic Games", "Roblox", "PlayStation"), tasks.filter { it.itemType == 0 }.map { it.name })
        // Every look-up throws, yet each site still reaches DONE, with a ping of 0 recording "not
        // reached".
        assertTrue(tasks.filter { it.itemType == 0 }.all { it.state == WebsitePingTask.PingState.DONE && it.ping == 0f })
        assertEquals(1, tasks.count { it.itemType == 1 })
        assertEquals("100", view.findViewById<TextView>(R.id.website_process_txt)!!.text.toString())
        val rv = view.findViewById<RecyclerView>(R.id.rvlist)!!
        // Robolectric draws no frames, so the list gets an exact size and layout by hand; without
        // this, findViewHolderForAdapterPosition finds no bound holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        val row = rv.findViewHolderForAdapterPosition(tasks.indexOfFirst { it.itemType == 0 })!!.itemView
        // A site that was not reached shows dashes rather than a ping value.
        assertEquals("— —", row.findViewById<TextView>(R.id.process)!!.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.website_reset)!!.visibility)
    }

    @Test
    fun aSiteWhosePingThrowsCountsAsNotReachedAndTheRunEnds() {
        PingNet.resolver = { throw SecurityException(it) } // e.g. the device denies the app the network
        val a = open()
        // A SecurityException instead of UnknownHostException must still count as not reached and
        // let the run reach 100.
        settle()
        val tasks = (fragment(a).requireView().findViewById<RecyclerView>(R.id.rvlist)!!.adapter as TaskAdapter).mTasks
        assertTrue(tasks.filter { it.itemType == 0 }.all { it.state == WebsitePingTask.PingState.DONE && it.ping == 0f })
        assertEquals("100", ring(a))
    }

    /** One run on the real io scheduler: its worker pings every site before the main looper runs again. */
    private fun pingAheadOfMain(start: () -> Unit) {
        // gate holds the worker at its first look-up until the test has seen it start; pinged
        // opens once a scheduled task finishes on that same worker thread.
        val gate = CountDownLatch(1)
        val pinged = CountDownLatch(1)
        val pinger = AtomicReference<Thread>()
        // The resolver records the thread that calls it, blocks on the gate, then throws so the
        // site counts as not reached.
        PingNet.resolver = { pinger.set(Thread.currentThread()); gate.await(); throw UnknownHostException(it) }
        // Passing null drops the trampoline handler set in noTrafficOffThisMachine, so io work
        // runs on the real io pool.
        RxJavaPlugins.setIoSchedulerHandler(null)
        // Each scheduled Runnable is wrapped so that, after it runs on the recorded worker thread,
        // the latch opens. The test thread is the main looper thread and is blocked on that latch,
        // so no main task runs until the worker's task is done.
        RxJavaPlugins.setScheduleHandler { r -> Runnable { r.run(); if (Thread.currentThread() == pinger.get()) pinged.countDown() } }
        start()
        waitUntil { pinger.get() != null } // the sites are listed; the worker waits at the first look-up
        gate.countDown()
        // Ten seconds bounds the wait, so a stuck worker fails the case instead of hanging it.
        assertTrue(pinged.await(10, TimeUnit.SECONDS))
        // Only now are the posts the worker made to the main looper delivered, together and in
        // post order.
        settle()
    }

    private fun ring(a: WebsiteSpeedTestActivity) = fragment(a).requireView().findViewById<TextView>(R.id.website_process_txt)!!.text.toString()

    @Test
    fun runAndRetestOnTheIoWorkerEndAt100AndBackCloses() {
        lateinit var a: WebsiteSpeedTestActivity
        // lateinit lets the lambda assign the activity that is built inside pingAheadOfMain.
        pingAheadOfMain { a = open() }
        assertEquals("100", ring(a))
        val first = fragment(a)
        // Reset on a finished run must start a fresh run in a new fragment; the second
        // pingAheadOfMain waits for that run's worker.
        pingAheadOfMain { first.requireView().findViewById<View>(R.id.website_reset)!!.performClick() }
        assertNotSame(first, fragment(a))
        val tasks = (fragment(a).requireView().findViewById<RecyclerView>(R.id.rvlist)!!.adapter as TaskAdapter).mTasks
        assertEquals(4, tasks.count { it.itemType == 0 && it.state == WebsitePingTask.PingState.DONE })
        assertEquals("100", ring(a))
        // Once the run has ended, back finishes the activity without offering the exit dialog.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun backDuringTheTestOffersExitDialogAndAfterItFinishes() {
        // A TestScheduler runs queued io work only on triggerActions, and its virtual clock never
        // moves by itself.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val a = open()
        // One trigger runs only the actions already due, so the run is left short of 100.
        io.triggerActions()
        settle()
        assertTrue(fragment(a).requireView().findViewById<TextView>(R.id.website_process_txt)!!.text.toString() != "100")
        a.onBackPressedDispatcher.onBackPressed()
        // The dialog is added through a child transaction that would otherwise still be pending
        // when the fragments are read.
        fragment(a).childFragmentManager.executePendingTransactions()
        assertTrue(fragment(a).childFragmentManager.fragments.any { it is ExitDialog })
        assertTrue(!a.isFinishing)

        // A second trigger plus settle lets the run finish, after which back closes the activity.
        io.triggerActions()
        settle()
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun aStateSetFromTheWorkerKeepsItsPlaceBeforeALaterMainThreadState() {
        // a state set from a worker, then one that the main thread sets after it
        val states = MutableLiveData<String>()
        val seen = mutableListOf<String>()
        // observeForever needs no lifecycle owner, so every value that is delivered is recorded.
        states.observeForever { seen += it }
        // join makes sure both the setValueOnMain value and the later post are queued before the
        // looper is idled.
        Thread {
            states.setValueOnMain("pinging")
            Handler(Looper.getMainLooper()).post { states.value = "done" }
        }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        // Both values arrive only at the idle, and the worker's value must still come first.
        assertEquals(listOf("pinging", "done"), seen)
    }
}
