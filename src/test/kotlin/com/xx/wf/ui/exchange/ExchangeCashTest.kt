/*
 * Tests the cash-exchange screen: the balance and amount tiers, the payment-method choice, extra
 * coins from videos with a daily cap, the move to Home when coins are short, the withdrawal form
 * that deducts coins and stores a record, and the records list. setUp clears static app state.
 * open writes the coin balance before it builds the activity, which reads that balance when
 * created.
 */
package com.xx.wf.ui.exchange

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.toDateString
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.exchange.db.WithdrawalRecordsDb
import com.xx.wf.ui.exchange.db.WithdrawalRecordsEntity
import com.xx.wf.ui.home.f
import com.xx.wf.ui.home.resetAppState
import com.xx.wf.ui.home.waitUntil
import diamond.data.DiamondCounter
import dialog.NotEnoughCoinsDialog
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExchangeCashTest {
    private lateinit var screen: ExchangeCashActivity
    private fun <T : View> v(id: Int): T = screen.findViewById<T>(id)!!
    /**
     * Video counts are stored per day under a key that ends in the day's date string.
     */
    private val videoCounts get() = MainApplication.getAppContext().getSharedPreferences("video_count", Context.MODE_PRIVATE)
    /**
     * Built at read time, so it names the day on which the assertion runs.
     */
    private val todayKey get() = "video_ad_use_count" + System.currentTimeMillis().toDateString()
    private val dao get() = WithdrawalRecordsDb.getDatabase(MainApplication.getAppContext()).getDao()
    /**
     * Returns null while the withdrawal form dialog is not showing.
     */
    private fun input() = screen.supportFragmentManager.findFragmentByTag("exchange_input_userinfo") as DialogFragment?

    @Before
    fun setUp() = resetAppState()

    private fun open(coins: Long) {
        PreferenceUtils.putLong("coins_sum_storage_key2", coins)
        screen = Robolectric.buildActivity(ExchangeCashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsBalanceAmountsAndPaymentMethods() {
        open(2000000)
        assertEquals("2000000", v<TextView>(R.id.tvCoinsNum).text.toString())
        val amounts = v<RecyclerView>(R.id.rcvChooseAmount)
        assertEquals(4, amounts.adapter!!.itemCount)
        val first = amounts.findViewHolderForAdapterPosition(0)!!.itemView
        // The first tier, 1,800,000, is shown with grouping and starts selected, with its mask
        // visible.
        assertEquals("1,800,000", first.f<TextView>(R.id.tvCoinsNum).text.toString())
        assertEquals(View.VISIBLE, first.f<View>(R.id.ivMask).visibility)
        // Clicking tier 1 moves the mask from tier 0 to tier 1.
        amounts.findViewHolderForAdapterPosition(1)!!.itemView.f<View>(R.id.clContent).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, amounts.findViewHolderForAdapterPosition(1)!!.itemView.f<View>(R.id.ivMask).visibility)
        assertEquals(View.GONE, amounts.findViewHolderForAdapterPosition(0)!!.itemView.f<View>(R.id.ivMask).visibility)
        // Payment method 1 is selected by default, and choosing method 3 deselects it.
        assertTrue(v<View>(R.id.choose_pay_1).isSelected)
        v<View>(R.id.ll_pay_3).performClick()
        assertTrue(v<View>(R.id.choose_pay_3).isSelected && !v<View>(R.id.choose_pay_1).isSelected)
    }

    @Test
    fun extraCoinsByVideoFiveADayAndResetOnANewDay() {
        // Yesterday's count is seeded at the cap of 5. It must not block today's videos, and the
        // assertions below show it is removed.
        videoCounts.edit().putInt("video_ad_use_count" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).toDateString(), 5).commit()
        open(0)
        // Six clicks, but only five pay: 10000 coins and 10000 diamonds, which is 2000 per video.
        // The sixth click gives game_count_toast.
        repeat(6) {
            v<View>(R.id.more_video).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(10000L, CoinsMgr.loadCoins())
        assertEquals(10000L, DiamondCounter.curDiamonds)
        assertEquals(5, videoCounts.getInt(todayKey, 0))
        // Only today's key is left in the preferences.
        assertEquals(1, videoCounts.all.size)
        assertEquals(screen.getString(R.string.game_count_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tooFewCoinsGoesToHomeTab() {
        // 1,000,000 is below the smallest tier of 1,800,000, so the not-enough-coins dialog opens.
        open(1000000)
        v<View>(R.id.btnGet).performClick()
        val dialog = ShadowDialog.getLatestDialog() as NotEnoughCoinsDialog
        dialog.f<View>(R.id.btnOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Tab index 0 is the Home tab the dialog sends the user to.
        assertEquals(0, next.getIntExtra(MainActivity.EXTRA_TAB, -1))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withdrawRefusesAnEmptyFieldThenDeductsAndStoresARecord() {
        open(2000000)
        v<View>(R.id.btnGet).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val form = input()!!.requireView()
        // Only the name is filled and the card field stays empty, so the submit is refused and
        // nothing is deducted or stored.
        form.f<EditText>(R.id.et_input_name).setText("Ann Lee")
        form.f<View>(R.id.tv_submit).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS) // the title flashes red
        assertTrue(input() != null)
        assertEquals(2000000L, CoinsMgr.loadCoins())
        assertTrue(dao.queryAll().isEmpty())
        form.f<EditText>(R.id.et_input_cardno).setText("ann@example.com")
        form.f<View>(R.id.tv_submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 2,000,000 − 1,800,000 = 200,000 left.
        assertEquals(200000L, CoinsMgr.loadCoins())
        waitUntil { input() == null && v<TextView>(R.id.tvCoinsNum).text.toString() == "200000" }
        val record = dao.queryAll().single()
        assertEquals(1800000L, record.coins)
        waitUntil { v<View>(R.id.cl_exchange_record).visibility == View.VISIBLE }
    }

    @Test
    fun recordsListWithQueueMovingOnEachRead() {
        // Two records are stored before the screen opens: 1,800,000 coins with queue 25, and
        // 3,000,000 coins with queue 8.
        dao.insert(WithdrawalRecordsEntity(0, 1800000, 25, 1_700_000_000_000))
        dao.insert(WithdrawalRecordsEntity(0, 3000000, 8, 1_600_000_000_000))
        open(0)
        val list = v<RecyclerView>(R.id.rv_exchange_record)
        waitUntil { list.adapter?.itemCount == 2 }
        // Measure and layout are done by hand so the RecyclerView creates child views without a
        // window.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val row = list.getChildAt(0)
        // The 3,000,000-coin record is shown as about $30.
        assertEquals("≈ $30", row.f<TextView>(R.id.tv_item_coins).text.toString())
        val queue = dao.queryAll().map { it.queue }
        // Opening the list moves the queue that started at 25 down into 16..18, while the one at 8
        // stays 8.
        assertTrue(queue[0] in 16..18)
        assertEquals(8L, queue[1])
        assertEquals(screen.getString(R.string.rank) + queue[0], row.f<TextView>(R.id.tv_item_queue).text.toString())
        assertFalse(row.f<TextView>(R.id.tv_item_time).text.isEmpty())
    }
}
