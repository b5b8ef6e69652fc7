/*
 * Opens MainActivity as a user would, switches to the Earn tab and checks its balance, ad slot,
 * week sign-in row, games list and coin box against the stored coins and the sign-in database.
 * Each test starts from a balance of 12345 coins and an empty SignDb, so every payout is checked
 * as 12345 plus the award. Time moves through settle, which advances the main looper in small
 * steps with short real sleeps so work finishing on other threads can post its results back.
 */
package com.xx.wf.earn

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.ui.home.AdTestSwitch
import com.xx.wf.ui.home.waitUntil
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.sign.db.SignDb
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.earning.EarningFragment
import com.xx.wf.ui.exchange.ExchangeCashActivity
import com.xx.wf.ui.home.dialog.RewardConfirmDialog
import com.xx.wf.ui.home.dialog.SignInFinishDialog
import com.xx.wf.ui.luck.LuckActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sign.SignInDay
import sign.SignSource
import java.time.Duration
import java.util.Calendar

/** The Earn tab as a person uses it: opened from the main tab bar. */
@RunWith(RobolectricTestRunner::class)
class EarnTabTest {

    private lateinit var main: MainActivity
    private lateinit var earn: EarningFragment

    @Before
    fun openEarnTab() {
        PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
        // The balance is seeded in preferences and CoinsMgr reloads it before the activity starts,
        // so the tab shows 12345.
        PreferenceUtils.putLong("coins_sum_storage_key2", 12345L)
        CoinsMgr.loadCoins()
        // Clearing the sign-in tables leaves every day of the week unsigned, which the week-row
        // icon checks rely on.
        SignDb.getInstance().clearAllTables()
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        val bar = main.findViewById<android.view.ViewGroup>(R.id.tab_bar)!!
        // Waits up to 40 seconds of looper time, one second at a time, until the tab bar has
        // children.
        repeat(40) { if (bar.childCount == 0) settle(1000) } // the splash goes first
        settle() // the Home tab's native ad
        (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.first { it.text == main.getString(R.string.tab_earn) }.performClick()
        // The fragment is looked up only after the click has put the Earn fragment into
        // tab_container.
        earn = main.supportFragmentManager.findFragmentById(R.id.tab_container) as EarningFragment
        settle()
    }

    /** Lets the ad loads that a test started finish: the ad pool outlives the test. */
    @After
    fun finishLoads() {
        settle(2000)
        // skipReward is reached through the class name, so it is shared with later tests and must
        // be switched back here.
        AdTestSwitch.skipReward = false
    }

    private fun settle(ms: Long = 500) {
        // For the default 500 ms this is 20 steps of 25 ms; the 5 ms sleeps give background
        // threads time to post their results.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 20)); Thread.sleep(5) }
    }

    private fun view(id: Int): View = earn.requireView().findViewById(id)!!

    private fun row(list: Int, pos: Int): View {
        val rv = view(list) as RecyclerView
        // A RecyclerView binds no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null and the !! fails.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 2000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * single() fails the test if no reward dialog, or more than one, is showing.
     */
    private fun rewardDialog() = earn.childFragmentManager.fragments.filterIsInstance<RewardConfirmDialog>().single()

    @Test
    fun showsBalanceExchangeLinkAndNativeAd() {
        assertEquals("12345", (view(R.id.tvCoinsNum) as TextView).text.toString())
        waitUntil { view(R.id.rlAd).visibility == View.VISIBLE }
        view(R.id.tvExchangeCashSkip).performClick()
        assertEquals(ExchangeCashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun weekRowMarksDaysAndPaysTodaysSignIn() {
        // Turns Calendar's Sunday 1 to Saturday 7 numbering into a Monday-first index: Monday 2
        // gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7
        fun icon(i: Int) = shadowOf((row(R.id.rcvSignIn, i).findViewById<ImageView>(R.id.ivCoinsIcon)).drawable).createdFromResId
        // Days up to and including today show the missed icon because nothing is signed yet; later
        // days show the off icon.
        for (i in 0..6) assertEquals("day $i", if (i > today) R.drawable.sign_in_off else R.drawable.sign_in_miss, icon(i))

        row(R.id.rcvSignIn, today).performClick()
        settle()
        val dialog = rewardDialog()
        assertEquals(8000L, dialog.requireArguments().getLong("coinsNumber"))
        // clDouble takes the rewarded path; the three seconds let the video play and the award
        // land before the checks.
        dialog.requireView().findViewById<View>(R.id.clDouble)!!.performClick()
        settle(3000)
        assertTrue(SignSource.isSignedIn(System.currentTimeMillis()))
        // loadCoins rereads the stored balance, so this checks what was saved, not only what is
        // shown.
        assertEquals(12345L + 8000L, CoinsMgr.loadCoins())

        // the row shows today as signed once the award dialog closes, without leaving the tab
        waitUntil { icon(today) == R.drawable.sign_in_on }
        row(R.id.rcvSignIn, today).performClick()
        // A second tap on a signed day opens SignInFinishDialog instead of another award.
        assertTrue(ShadowDialog.getLatestDialog() is SignInFinishDialog)
    }

    @Test
    fun gamesListShowsPlaysLeftAndOpensEachGame() {
        val names = main.resources.getStringArray(R.array.home_game_name_array)
        val plays = listOf("0/8", "0/5", "0/5")
        for (i in 0..2) {
            val r = row(R.id.rcvGame, i)
            assertEquals(names[i], r.findViewById<TextView>(R.id.tvName).text.toString())
            assertEquals(plays[i], r.findViewById<TextView>(R.id.tvTime).text.toString())
            // The player count is checked only to lie between 199,000 and 501,000.
            assertTrue(r.findViewById<TextView>(R.id.tvPersonNum).text.toString().toInt() in 199_000..501_000)
            r.performClick()
            val started = shadowOf(main).nextStartedActivity
            assertEquals(LuckActivity::class.java.name, started.component!!.className)
            // Each row opens LuckActivity with its own list position as luckType.
            assertEquals(i, started.getIntExtra("luckType", -1))
        }
    }

    @Test
    fun coinBoxPaysThenHidesForADay() {
        val box = view(R.id.ivGoldSparking)
        assertEquals(View.VISIBLE, box.visibility)
        box.performClick()
        settle()
        val dialog = rewardDialog()
        dialog.requireView().findViewById<View>(R.id.btn_close)!!.performClick()
        settle()
        assertEquals(12345L + 3000L, CoinsMgr.getCoins())
        // Closing the dialog pays the 3000 base and hides the box.
        assertEquals(View.INVISIBLE, box.visibility)
        // Calling onResume again must not bring the box back within the day.
        earn.onResume(); settle()
        assertEquals(View.INVISIBLE, box.visibility)
    }

    @Test
    fun coinBoxVideoClosedBeforeItsEndPaysOnlyTheBaseOnClose() {
        view(R.id.ivGoldSparking).performClick()
        settle()
        val dialog = rewardDialog()
        // With skipReward on, the video closes without its reward callback, so the doubled payment
        // never happens.
        AdTestSwitch.skipReward = true
        dialog.requireView().findViewById<View>(R.id.clDouble)!!.performClick()
        settle(3000)
        assertEquals(12345L, CoinsMgr.getCoins()) // no doubled reward
        dialog.requireView().findViewById<View>(R.id.btn_close)!!.performClick()
        settle()
        // The base is still paid once, on close, after the failed double attempt.
        assertEquals(12345L + 3000L, CoinsMgr.getCoins()) // the base, once
    }
}
