/*
 * Drives MainActivity's Home tab end to end. It covers the balances, the online-time reward, the
 * scratch card and its level lock, the new-user box and guide, daily sign-in, the diamond-to-coin
 * exchange, withdraw tiers, and CoinsMgr's floor and cap. The top-level helpers here are also used
 * by the exchange and debug tests. Each test resets static stores and databases, points Rx
 * computation timers at a TestScheduler so the online counter moves only on tick, and launches
 * past the splash before touching the tab. tearDown restores Rx and both ad switches.
 */
package com.xx.wf.ui.home

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.sign.db.SignDb
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.exchange.ExchangeCashActivity
import com.xx.wf.ui.exchange.db.WithdrawalRecordsDb
import com.xx.wf.ui.home.dialog.BoxRewardDialog
import com.xx.wf.ui.home.dialog.CoinsExchangeTipDialog
import com.xx.wf.ui.home.dialog.NewUserGuideDialog
import com.xx.wf.ui.home.dialog.OnlineGetDialog
import com.xx.wf.ui.home.dialog.OnlineTipsDialog
import com.xx.wf.ui.home.dialog.SignInFinishDialog
import com.xx.wf.ui.home.timertask.RxTimerUtil
import com.xx.wf.ui.home.vm.GGKViewModel
import com.xx.wf.ui.luck.ggk.GGKInfo
import com.xx.wf.ui.luck.ggk.GGKView
import diamond.data.DiamondCounter
import diamond.data.PrefStore
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import item.ItemInfo
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sign.SignSource

/** Resets what the app keeps in statics between tests (stores, databases, timer). */
fun resetAppState() {
    // Each database keeps its singleton in a private static field named instance. Setting it to
    // null makes the next getDatabase build a new one.
    for (c in listOf(SignDb::class.java, WithdrawalRecordsDb::class.java)) {
        c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    // The store is cleared first, so the diamond and coin counters are rebuilt from empty data.
    // Then the online timer is stopped and its count reset.
    PrefStore.clear()
    DiamondCounter.initDiamonds()
    CoinsMgr.reloadCoins()
    RxTimerUtil.cancelTimer()
    RxTimerUtil.resetData()
    // Every test starts with the privacy agreement accepted.
    PreferenceUtils.putBoolean("KEY_PRIVACY_AGREE", true)
}

/** Runs the main looper (and lets IO work land) until [done]. */
fun waitUntil(done: () -> Boolean) {
    // Bounded at 5 s of wall time. Each pass moves the looper 100 ms of virtual time and sleeps 5
    // ms of real time so background threads can finish. The final assert fails the test if the
    // condition never held.
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
    assertTrue("condition not reached", done())
}

/**
 * findViewById that throws when the id is missing, used on views and dialogs alike.
 */
fun <T : View> View.f(id: Int): T = findViewById<T>(id)!!
fun <T : View> Dialog.f(id: Int): T = findViewById<T>(id)!!

/**
 * BASIC_ISO_DATE gives the form yyyyMMdd, so dayKey(1) names yesterday's diamond total.
 */
fun dayKey(daysAgo: Long) = "diamonds_sum_storage_key_" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE)

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    // Installed in setUp before the activity launches, so the app's timers subscribe on it.
    private val ticks = TestScheduler()
    private lateinit var controller: ActivityController<MainActivity>
    // Looked up on every access, because recreate replaces the fragment.
    private val home get() = controller.get().supportFragmentManager.findFragmentById(R.id.tab_container) as HomeFragment
    private fun <T : View> v(id: Int): T = home.requireView().f(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun dialog(tag: String) = home.childFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private val ggkVm get() = ViewModelProvider(home)[GGKViewModel::class.java]

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        resetAppState()
        // False keeps the first-run guide from opening; firstRunGuide sets it to true.
        PreferenceUtils.putBoolean("key_first_get_50000", false)
        AdTestSwitch.failLoads = false
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        AdTestSwitch.failLoads = false
        AdTestSwitch.skipReward = false
    }

    private fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // 16 s of virtual looper time gets past the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS) // the splash screen
        // The tab is ready once the coin text is set and the first scratch card has been dealt.
        waitUntil { text(R.id.tv_coins).isNotEmpty() && ggkVm.ggkLiveData.value != null }
    }

    private fun tick(seconds: Long) {
        ticks.advanceTimeBy(seconds, TimeUnit.SECONDS)
        // Ticks first, then idles the looper so main-thread work posted by the timer runs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Scratches the whole card, drawing frames as the screen would, then lifts the finger. */
    private fun scratch(card: GGKView = v(R.id.scratch_view)) {
        // Drawing into an offscreen bitmap lets the card render its scratched state as it would on
        // screen.
        val frame = Canvas(Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888))
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) = card.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        // Zigzags from edge to edge down nine rows at y = row × height / 8. For a height of 300
        // that is 0, 37.5, … 300, so the whole card is covered.
        for (row in 0..8) for (x in listOf(0f, card.width.toFloat())) touch(MotionEvent.ACTION_MOVE, x, row * card.height / 8f)
        card.draw(frame)
        touch(MotionEvent.ACTION_UP, 0f, card.height.toFloat())
        // Gives completion callbacks and animations 5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
    }

    private fun playCard(info: GGKInfo) {
        // Replaces the dealt card with the given one before scratching, so the outcome is fixed.
        ggkVm.ggkLiveData.value = info
        scratch()
    }

    @Test
    fun balancesShowGrouped() {
        PreferenceUtils.putLong("coins_sum_storage_key2", 1234567)
        PrefStore.putLong(dayKey(0), 8000)
        launch()
        waitUntil { text(R.id.tv_coins) == "1,234,567" && text(R.id.tv_diamonds) == "8,000" }
        assertEquals(View.VISIBLE, v<View>(R.id.rlAd).visibility) // the Home native ad
    }

    @Test
    fun onlineRewardCountsPaysAndThenShowsTips() {
        launch()
        // The displayed time trails the tick count by one second: 61 ticks show 00:01:00.
        tick(61)
        assertEquals("00:01:00", text(R.id.tvGetCoinsNum))
        assertEquals(View.VISIBLE, v<View>(R.id.guide_first_50000).visibility)
        v<View>(R.id.home_time).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is OnlineGetDialog }
        val get = ShadowDialog.getLatestDialog()
        // The first online claim pays 50000.
        assertEquals("+50000 coins", get.f<TextView>(R.id.tvCoinsNum).text.toString()) // the first time
        get.f<View>(R.id.btnGetCoins).performClick()
        waitUntil { text(R.id.tv_coins) == "50,000" }
        assertEquals(View.GONE, v<View>(R.id.guide_first_50000).visibility)
        tick(1)
        // After the claim the counter restarts, so one tick shows 00:00:00. A click with no time
        // banked opens the tips dialog.
        assertEquals("00:00:00", text(R.id.tvGetCoinsNum))
        v<View>(R.id.home_time).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is OnlineTipsDialog)
    }

    @Test
    fun onlineSecondsKeptWhenTheViewIsRebuilt() {
        launch()
        tick(10)
        // recreate rebuilds the activity and the fragment, but the count lives in RxTimerUtil: 10
        // + 5 = 15 ticks, shown as 00:00:14.
        controller.recreate()
        waitUntil { home.isResumed }
        tick(5)
        assertEquals("00:00:14", text(R.id.tvGetCoinsNum))
        assertEquals(15, RxTimerUtil.getTickCount())
    }

    @Test
    fun scratchCardWinSavesLevelAndDealsNext() {
        PreferenceUtils.putBoolean("key_ggk_first", false)
        launch()
        val first = ggkVm.ggkLiveData.value!!
        assertEquals(0, first.level)
        assertEquals(9, first.images.size)
        assertTrue(first.coverId != 0 && first.x3DrawableId != 0)
        // Forces a win: the first three of nine images are flagged, isHit is set and the reward is
        // 3000.
        playCard(first.copy(images = MutableList(9) { ItemInfo(first.images[it].drawableId, it < 3) }, isHit = true, reward = 3000))
        // The win pays 3000, deals level 1, and saves level 0 as the last one played.
        waitUntil { CoinsMgr.loadCoins() == 3000L && ggkVm.ggkLiveData.value!!.level == 1 && PreferenceUtils.getInt("key_ggk_level", -1) == 0 }
        // a loss pays nothing
        playCard(first.copy(level = 1, isHit = false, reward = 5000))
        waitUntil { ggkVm.ggkLiveData.value!!.level == 2 }
        assertEquals(3000L, CoinsMgr.loadCoins())
    }

    @Test
    fun scratchCardBuiltInCodeWithPaddingLaysOutAndCompletes() {
        var completed = false
        // Built in code with padding, not inflated from XML.
        val card = GGKView(RuntimeEnvironment.getApplication()).apply {
            setPadding(8, 8, 8, 8)
            setOnStartListener {}
            setOnCompleteListener { completed = true }
        }
        // Exactly 300×300; with 8 px padding on each side the content area is 284×284.
        val exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        card.measure(exactly, exactly)
        card.layout(0, 0, 300, 300)
        scratch(card)
        assertTrue(completed)
    }

    @Test
    fun everyThirdLevelLocksUntilAVideoIsWatched() {
        PreferenceUtils.putBoolean("key_ggk_first", false)
        // The saved level is 1, so the card played next is level 2, which triggers the lock.
        PreferenceUtils.putInt("key_ggk_level", 1)
        launch()
        val lock = v<View>(R.id.ggk_lock_container)
        assertEquals(View.INVISIBLE, lock.visibility)
        playCard(ggkVm.ggkLiveData.value!!.copy(level = 2))
        // key_ggk_lock reads 3 while locked and -1 once the video has been watched.
        waitUntil { lock.visibility == View.VISIBLE && PreferenceUtils.getInt("key_ggk_lock", -1) == 3 }
        // Ads load here because failLoads is false, so the video finishes and unlocks the card.
        v<View>(R.id.ggk_lock_btn).performClick()
        waitUntil { lock.visibility == View.INVISIBLE && PreferenceUtils.getInt("key_ggk_lock", 0) == -1 }
    }

    @Test
    fun firstPlayGuideShowsOnceAtTheEndOfTheFirstDialogs() {
        launch()
        val guide = v<View>(R.id.guide_view)
        waitUntil { guide.visibility == View.VISIBLE }
        scratch() // the first card is the special one: it always wins
        assertEquals(View.GONE, guide.visibility)
        // After the first card, key_ggk_first is cleared.
        waitUntil { !PreferenceUtils.getBoolean("key_ggk_first", true) }
    }

    @Test
    fun newUserCashBoxPaysAfterTheVideo() {
        launch()
        v<View>(R.id.home_newuser).performClick()
        val box = ShadowDialog.getLatestDialog() as BoxRewardDialog
        // Plays a video, and the box pays 5000 coins when it ends.
        box.f<View>(R.id.cl_getcoins).performClick()
        waitUntil { !box.isShowing && text(R.id.tv_coins) == "5,000" }
    }

    @Test
    fun signInOnceADay() {
        launch()
        v<View>(R.id.home_signin).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val award = dialog("wifi_award")!!
        award.requireView().f<View>(R.id.clDouble).performClick()
        // The double option pays 8000 coins and 8000 diamonds.
        waitUntil { SignSource.isSignedIn(System.currentTimeMillis()) && dialog("wifi_award") == null }
        waitUntil { text(R.id.tv_coins) == "8,000" && text(R.id.tv_diamonds) == "8,000" }
        // Only today is marked as signed in, not yesterday.
        assertFalse(SignSource.isSignedIn(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)))
        v<View>(R.id.home_signin).performClick()
        // A second click on the same day shows the finished dialog instead of the award.
        assertTrue(ShadowDialog.getLatestDialog() is SignInFinishDialog)
        assertEquals(null, dialog("wifi_award"))
    }

    @Test
    fun yesterdaysDiamondsBecomeCoinsOnceAndDiamondInfoOpens() {
        // Seeds 700 diamonds under yesterday's key.
        PrefStore.putLong(dayKey(1), 700)
        launch()
        // On launch they turn into 700 coins, one for one, and the convertible amount drops to 0.
        waitUntil { dialog("wifi_exchange_done") != null && CoinsMgr.loadCoins() == 700L }
        waitUntil { DiamondCounter.getConvertibleDiamonds() == 0L }
        dialog("wifi_exchange_done")!!.requireView().f<View>(R.id.btn_ok).performClick()
        v<View>(R.id.tv_diamonds).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog("wifi_exchange")!!.requireView().f<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, dialog("wifi_exchange"))
        // After recreate the conversion does not repeat: no done dialog appears and the coins stay
        // at 700.
        controller.recreate()
        waitUntil { home.isResumed }
        assertEquals(null, dialog("wifi_exchange_done"))
        assertEquals(700L, CoinsMgr.loadCoins())
    }

    @Test
    fun withdrawTipsTiersAndExchangeEntrance() {
        PreferenceUtils.putLong("coins_sum_storage_key2", 2000000)
        launch()
        v<View>(R.id.home_tixian).performClick()
        val tips = ShadowDialog.getLatestDialog() as CoinsExchangeTipDialog
        val tiers = tips.f<RecyclerView>(R.id.rv_exch)
        shadowOf(Looper.getMainLooper()).idle()
        // as the dialog's window lays it out, each tier's cash and coins read in full
        for (id in listOf(R.id.tv_item_coins_0, R.id.tv_item_coins)) {
            val tier = tiers.getChildAt(0).f<TextView>(id)
            // Each tier's text fits inside the width of its TextView.
            assertTrue(tier.width >= tier.paint.measureText(tier.text.toString()))
        }
        // Manual measure and layout make sure both tier rows exist as children.
        tiers.measure(0, 0); tiers.layout(0, 0, 1000, 1000)
        assertEquals(4, tiers.adapter!!.itemCount)
        tiers.getChildAt(1).performClick() // 3 000 000: not covered
        assertEquals(home.getString(R.string.dilaog_toast_coin_buzu), ShadowToast.getTextOfLatestToast())
        tiers.getChildAt(0).performClick() // 1 800 000: covered
        shadowOf(Looper.getMainLooper()).idle()
        // A covered tier opens the withdrawal form on the activity's fragment manager.
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("exchange_input_userinfo") != null)
        v<View>(R.id.tv_coins).performClick()
        assertEquals(ExchangeCashActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    /** A first run: the Home tab opens with its new-user guide. */
    private fun firstRunGuide(): Dialog {
        // True makes launch open the new-user guide.
        PreferenceUtils.putBoolean("key_first_get_50000", true)
        launch()
        waitUntil { ShadowDialog.getLatestDialog() is NewUserGuideDialog }
        return ShadowDialog.getLatestDialog() as Dialog
    }

    @Test
    fun newUserGuideOnFirstRun() {
        val guide = firstRunGuide()
        guide.f<View>(R.id.home_time).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is OnlineGetDialog }
        assertEquals(View.GONE, v<View>(R.id.guide_first_50000).visibility)
        val get = ShadowDialog.getLatestDialog()
        assertEquals("+50000 coins", get.f<TextView>(R.id.tvCoinsNum).text.toString())
        get.f<View>(R.id.btnGetCoins).performClick()
        assertEquals(View.VISIBLE, guide.f<View>(R.id.guide_2).visibility)
        guide.f<View>(R.id.tv_coins).performClick()
        assertFalse(guide.isShowing)
        assertEquals(ExchangeCashActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // Once the guide has run, a new guide's showIfFirstTime returns false.
        assertFalse(NewUserGuideDialog(controller.get(), object : NewUserGuideDialog.NewUserGuideCallback {
            override fun onAwardClaimed() {}
            override fun onExchangeRequested() {}
        }).showIfFirstTime())
    }

    @Test
    fun newUserGuideVideoClosedBeforeItsEndGivesNoAward() {
        val guide = firstRunGuide()
        // The video closes before its reward, so no award dialog opens and new_person_award_key
        // stays true.
        AdTestSwitch.skipReward = true
        guide.f<View>(R.id.home_time).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(ShadowDialog.getShownDialogs().none { it is OnlineGetDialog })
        assertTrue(PreferenceUtils.getBoolean("new_person_award_key", true))
    }

    @Test
    fun coinsFloorAtZeroAndCapAtHalfOfLongMax() {
        CoinsMgr.addCoins(100)
        // 100 − 250 floors at 0 rather than going negative.
        CoinsMgr.deductCoins(250)
        assertEquals(0L, CoinsMgr.loadCoins())
        // The balance is Long.MAX_VALUE / 2 − 10, so clampAward(15) returns the 10 that fits under
        // the cap, and after adding it nothing more fits.
        CoinsMgr.addCoins(Long.MAX_VALUE / 2 - 10)
        assertEquals(10L, CoinsMgr.clampAward(15))
        CoinsMgr.addCoins(CoinsMgr.clampAward(15))
        assertEquals(0L, CoinsMgr.clampAward(1))
    }
}
