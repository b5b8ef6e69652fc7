/*
 * Drives LuckActivity for the slot machine, wheel and blind box, each described by a Game row of
 * luckType, DataStore key, view ids and daily tries. Each test begins with all three DataStore
 * entries emptied and the coin balance at zero. open starts the activity for one game and waits
 * until the tries label has text, because those tries are read from the DataStore off the main
 * thread. The tests then click go, let the looper run, and read payouts from the coinsNumber
 * argument of any RewardConfirmDialog shown. Tries are checked both on screen and in the LuckLimit
 * JSON that the games also write to preferences under LuckGameHelper keys.
 */
package com.xx.wf.earn

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.datastore.preferences.core.Preferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.wifispeed.check.R
import com.xx.wf.ui.home.waitUntil
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.utils.SpUtils
import com.xx.wf.ui.home.bean.GameBean
import com.xx.wf.ui.home.dialog.RewardConfirmDialog
import com.xx.wf.ui.luck.LuckActivity
import com.xx.wf.ui.luck.LuckLimit
import com.xx.wf.ui.luck.box.vm.BlindBoxViewModel
import com.xx.wf.ui.luck.tiger.view.SlotMachineView
import com.xx.wf.ui.luck.tiger.vm.SlotMachineViewModel
import com.xx.wf.ui.luck.wheel.vm.WheelViewModel
import kotlinx.coroutines.runBlocking
import luck.LuckGameHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The three luck games in LuckActivity, their daily tries, prize tables and guards. */
@RunWith(RobolectricTestRunner::class)
class LuckGamesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the day stamp format for every LuckLimit these tests build or expect.
     */
    private val day = SimpleDateFormat("yyyyMMdd")
    private val today = day.format(Date())
    /**
     * One day of milliseconds before now, used to store records that belong to a past day.
     */
    private val yesterday = day.format(Date(System.currentTimeMillis() - 86_400_000L))

    /** luckType, its DataStore key, its go button, its remaining label, its back button, its daily tries. */
    private class Game(val type: Int, val key: Preferences.Key<String>, val go: Int, val label: Int, val back: Int, val max: Int)

    /**
     * Slot gets 8 daily tries, wheel and box get 5; a fresh or reset day must show these maxima.
     */
    private val slot = Game(0, SpUtils.slotMachineKey, R.id.btn_go, R.id.slot_remaining, R.id.slot_back, 8)
    private val wheel = Game(1, SpUtils.luckWheelKey, R.id.wheel_go, R.id.wheel_remaining, R.id.wheel_back, 5)
    private val box = Game(2, SpUtils.luckBoxKey, R.id.blindbox_go, R.id.blindbox_remaining, R.id.blindbox_back, 5)
    private val games = listOf(slot, wheel, box)

    @Before
    fun freshDay() {
        // An empty string clears each game's record, so every test starts as a fresh day with full
        // tries.
        games.forEach { store(it, "") }
        PreferenceUtils.putLong("coins_sum_storage_key2", 0L)
        CoinsMgr.loadCoins()
    }

    /**
     * runBlocking waits for the DataStore write to finish before the test goes on.
     */
    private fun store(game: Game, json: String) = runBlocking { SpUtils.setStringData(game.key, json) }

    private fun settle(ms: Long = 500) {
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 20)); Thread.sleep(5) }
    }

    private fun open(game: Game): Pair<LuckActivity, Fragment> {
        val activity = Robolectric.buildActivity(LuckActivity::class.java, Intent(app, LuckActivity::class.java).putExtra("luckType", game.type)).setup().get()
        settle()
        val f = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        // The tries are read from the DataStore on an IO thread (wall clock): wait for them.
        waitUntil { f.left(game).isNotEmpty() }
        return activity to f
    }

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id)!!.performClick()
    private fun Fragment.left(game: Game) = requireView().findViewById<TextView>(game.label)!!.text.toString()
    /**
     * Builds the expected label for n tries left, in the same form the games show it.
     */
    private fun left(n: Int) = app.getString(R.string.luck_limit) + " " + n
    /**
     * Lists the prize of every reward dialog open in the fragment; an empty list means nothing was
     * paid.
     */
    private fun Fragment.awards() = childFragmentManager.fragments.filterIsInstance<RewardConfirmDialog>().map { it.requireArguments().getLong("coinsNumber") }
    /**
     * Reads a game's tries from the preferences copy, the one the Earn list uses, as a LuckLimit.
     */
    private fun saved(key: String) = Gson().fromJson(PreferenceUtils.getString(key, ""), LuckLimit::class.java)

    @Test
    fun wheelSpinUsesATryAndPaysTheDrawnPrize() {
        val (_, f) = open(wheel)
        assertEquals(left(5), f.left(wheel))
        f.click(R.id.wheel_go)
        settle(3000)
        // A spin pays one of 4000, 6000 or 8000 and uses exactly one of the 5 tries.
        assertTrue(f.awards().single() in setOf(4000L, 6000L, 8000L))
        assertEquals(left(4), f.left(wheel))
        assertEquals(LuckLimit(today, 4), saved(LuckGameHelper.luckWheelKey))
    }

    @Test
    fun slotMachineStopsAtTheDrawnLevelAndPaysIt() {
        val (_, f) = open(slot)
        assertEquals(left(8), f.left(slot))
        f.click(R.id.btn_go)
        settle(3000)
        // The payout is tied to what the reels show: the level of the shown row is passed to the
        // fragment's own SlotMachineViewModel to get the expected coins.
        val level = SlotMachineView.levelOf(f.requireView().findViewById<SlotMachineView>(R.id.sm_view)!!.shownRow())
        assertEquals(listOf(ViewModelProvider(f).get(SlotMachineViewModel::class.java).getCoin(level)), f.awards())
        assertEquals(left(7), f.left(slot))
        assertEquals(LuckLimit(today, 7), saved(LuckGameHelper.slotMachineKey))
    }

    @Test
    fun blindBoxOpensAtTheEndOfItsAnimation() {
        val (_, f) = open(box)
        f.click(R.id.blindbox_go)
        // 1500 ms of looper time is enough for the box animation to end and the prize dialog to
        // appear.
        settle(1500)
        assertTrue(f.awards().single() in setOf(4000L, 6000L, 8000L))
        assertEquals(left(4), f.left(box))
        assertEquals(LuckLimit(today, 4), saved(LuckGameHelper.luckBoxKey))
    }

    @Test
    fun backLeavesEachGame() {
        for (game in games) {
            val (activity, f) = open(game)
            f.click(game.back)
            assertTrue("game ${game.type}", activity.isFinishing)
        }
    }

    @Test
    fun triesAreCountedPerDayAndANewDayResetsThem() {
        for (game in games) {
            // A record dated yesterday counts as a new day, so the game shows its full maximum
            // rather than the stored 0.
            store(game, Gson().toJson(LuckLimit(yesterday, 0)))
            val (_, f) = open(game)
            assertEquals(left(game.max), f.left(game))
            // Changing the DataStore while the game is open updates the label, so the screen
            // observes the stored tries.
            store(game, Gson().toJson(LuckLimit(today, 2)))
            settle()
            assertEquals(left(2), f.left(game))
        }
        // the Earn list reads the copy in the preferences: plays used today of the day's tries
        PreferenceUtils.putString(LuckGameHelper.slotMachineKey, Gson().toJson(LuckLimit(today, 3)))
        PreferenceUtils.putString(LuckGameHelper.luckWheelKey, Gson().toJson(LuckLimit(yesterday, 0)))
        val beans = arrayListOf(GameBean(), GameBean(), GameBean())
        LuckGameHelper.fillGameTimes(beans)
        // The stored count is tries left: slot has 3 of 8 left, so 5 were used; the wheel's record
        // is from yesterday, so it shows 0 of 5, as does the box.
        assertEquals(listOf("5/8", "0/5", "0/5"), beans.map { it.gameTime })
    }

    @Test
    fun prizeTablesStayInTheirBounds() {
        // Over 2000 draws the wheel and the box each give exactly the prizes 4000, 6000 and 8000.
        assertEquals(setOf(4000L, 6000L, 8000L), (1..2000).map { WheelViewModel().getCoin() }.toSet())
        assertEquals(setOf(4000L, 6000L, 8000L), (1..2000).map { BlindBoxViewModel().getCoin() }.toSet())
        val slotVm = SlotMachineViewModel()
        // Draws give reward indices 0 to 5, while getCoin answers for levels 0 to 6, with levels 5
        // and 6 both paying 3000.
        assertEquals((0..5).toSet(), (1..5000).map { slotVm.getReward() }.toSet())
        assertEquals(listOf(50000L, 20000L, 10000L, 8000L, 5000L, 3000L, 3000L), (0..6).map { slotVm.getCoin(it) })
        // the reels stop at the drawn reward, whose level the callback reports
        val reels = SlotMachineView(app)
        val levels = ArrayList<Int>()
        reels.setOnScrollListener { levels.add(it) }
        // Each start stops at the reward set just before it and reports that level, so the
        // callback sees 0 to 5 in order.
        for (reward in 0..5) { reels.setReward(reward); reels.start(); settle(3000) }
        assertEquals((0..5).toList(), levels)
    }

    @Test
    fun gamesRefuseWithoutTriesOrNetworkOrDuringASpin() {
        for (game in games) {
            // With 0 tries left today, go shows game_count_toast and opens no dialog.
            store(game, Gson().toJson(LuckLimit(today, 0)))
            val (_, f) = open(game)
            f.click(game.go)
            settle(3000)
            assertEquals(app.getString(R.string.game_count_toast), ShadowToast.getTextOfLatestToast())
            assertTrue(f.awards().isEmpty())
            // Clears the record again so the next game and phase start with full tries.
            store(game, "")
        }
        for (game in games) {
            val (_, f) = open(game)
            f.click(game.go)
            // The second click lands while the first spin runs and must be ignored, so only one
            // try is used.
            f.click(game.go)
            settle(3000)
            assertEquals("one spin at a time, game ${game.type}", left(game.max - 1), f.left(game))
        }
        games.forEach { store(it, "") }
        // With no active network, go shows network_anomaly, pays nothing and spends no try.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        for (game in games) {
            ShadowToast.reset()
            val (_, f) = open(game)
            f.click(game.go)
            settle(3000)
            assertEquals(app.getString(R.string.network_anomaly), ShadowToast.getTextOfLatestToast())
            assertTrue(f.awards().isEmpty())
            assertEquals(left(game.max), f.left(game))
        }
    }

    @Test
    fun triesLabelObserverGoesWithTheGamesView() {
        for (game in games) {
            val (activity, f) = open(game)
            val event = when (game) {
                slot -> ViewModelProvider(f)[SlotMachineViewModel::class.java].getLimitTimesEvent()
                wheel -> ViewModelProvider(f)[WheelViewModel::class.java].limitTimesEvent
                else -> ViewModelProvider(f)[BlindBoxViewModel::class.java].limitTimesEvent
            }
            // Detaching destroys the fragment's view but keeps the fragment and its view models,
            // so an event with no observers shows that the label observer was bound to the view's
            // lifecycle.
            activity.supportFragmentManager.beginTransaction().detach(f).commitNow() // the view goes, the fragment stays
            assertFalse("game ${game.type}", event.hasObservers())
        }
    }
}
