/*
 * Shows a cash-exchange screen where the user picks a coin amount and one of three payout methods,
 * earns extra coins from a limited number of rewarded videos per day, and sees past withdrawals.
 * initView binds the views, initEvent wires the listeners and creates the amount adapter, and
 * initData connects the view model's live data to that adapter and to the records list. The amount
 * observer uses the adapter made in initEvent, so the adapter must exist before the first amounts
 * arrive. The coin balance is cached in mCoins by refreshCoins, and the Get button compares that
 * cached value with the chosen amount.
 */
package com.xx.wf.ui.exchange

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventLogger
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.getDrawableId
import com.xx.wf.toDateString
import com.xx.wf.ui.MainActivity
import com.xx.wf.ui.exchange.adapter.ChooseAmountAdapter
import com.xx.wf.ui.exchange.dialog.ExchangeUserInfoInputDialog
import com.xx.wf.ui.exchange.vm.ExchangeCashViewModel
import diamond.data.DiamondCounter
import dialog.NotEnoughCoinsDialog
import org.libpag.PAGFile
import org.libpag.PAGView

class ExchangeCashActivity : BaseActivity() {
    companion object {

        /**
         * The started Intent carries no extras, so isNp only adds value=newprocess to the logged
         * earn_view event.
         */
        fun launch(from: Activity, isNp:Boolean = false) {
            val prop = mutableMapOf<String, String>().apply {
                put("content_type", "exchange_cash")
                if (isNp){
                    put("value", "newprocess")
                }
            }
            EventLogger.logEvent("earn_view", prop)
            from.startActivity(Intent(from, ExchangeCashActivity::class.java))
        }

    }

    private lateinit var btnGet: Button

    private lateinit var iv_pay_1: ImageView
    private lateinit var iv_pay_2: ImageView
    private lateinit var iv_pay_3: ImageView

    private lateinit var choose_pay_1: ImageView
    private lateinit var choose_pay_2: ImageView
    private lateinit var choose_pay_3: ImageView

    private lateinit var ll_pay_1: ViewGroup
    private lateinit var ll_pay_2: ViewGroup
    private lateinit var ll_pay_3: ViewGroup

    /**
     * Holds the check image that is currently selected, so a tap can clear it before selecting
     * another; after initPay exactly one of the three is selected.
     */
    private var mCurPayMethod: ImageView? = null

    lateinit var mPAGView: PAGView

    private lateinit var ivArrow: ImageView
    private lateinit var tvCoinsNum: TextView
    private lateinit var mRVExchangeRecord: RecyclerView

    private lateinit var mMoreVideoAd: ConstraintLayout

    /**
     * Cached balance, written only by refreshCoins.
     */
    private var mCoins: Long = 0

    /**
     * Until an amount is tapped, the threshold is 30 × 60 × 1000 = 1,800,000 coins.
     */
    private var mTargetCoins: Long = 30 * 60 * 1000L

    lateinit var sp: SharedPreferences

    private lateinit var rcvChooseAmount: RecyclerView

    private lateinit var mNSV: NestedScrollView

    private lateinit var mRecordsLayout: ConstraintLayout



    private lateinit var mExchangeCashViewModel: ExchangeCashViewModel

    private lateinit var mChooseAmountAdapter: ChooseAmountAdapter

    /**
     * The value the adapter returns for this position becomes the threshold that btnGet checks
     * against mCoins.
     */
    private fun clickChooseAmount(position: Int) {
        mTargetCoins = mChooseAmountAdapter.getData(position)
    }

    override fun initData() {
        mExchangeCashViewModel = ViewModelProvider(this).get(
            ExchangeCashViewModel::class.java
        )
        mExchangeCashViewModel.chooseAmountBeansMLD.observe(this) {
            mChooseAmountAdapter.refreshData(it)
        }

        mExchangeCashViewModel.requestChooseAmountData()

        // An empty list hides the whole records section; each emission builds a new adapter
        // instead of updating the old one.
        mExchangeCashViewModel.withdrawalRecordsMLD.observe(this) {
            if (it.isEmpty()) {
                mRecordsLayout.visibility = View.GONE
            } else {
                mRecordsLayout.visibility = View.VISIBLE
            }
            mRVExchangeRecord.adapter = WithdrawalAdapter(it)
        }
        mExchangeCashViewModel.requestWithdrawalRecord(this)

        initPay()
    }

    private fun initPay() {
        // Each icon's drawable name is "pay_" plus the method's string resource, all lowercased,
        // so a string "Abc" resolves the drawable pay_abc.
        iv_pay_1.setImageResource("pay_${this.getString(R.string.exchange_cash_pay_1)}".lowercase().getDrawableId(this))
        iv_pay_2.setImageResource("pay_${this.getString(R.string.exchange_cash_pay_2)}".lowercase().getDrawableId(this))
        iv_pay_3.setImageResource("pay_${this.getString(R.string.exchange_cash_pay_3)}".lowercase().getDrawableId(this))

        // The first method is preselected so mCurPayMethod is never null once a click listener
        // runs.
        choose_pay_1.isSelected = true
        mCurPayMethod = choose_pay_1
        ll_pay_1.setOnClickListener {
            mCurPayMethod?.isSelected = false
            mCurPayMethod = choose_pay_1
            choose_pay_1.isSelected = true
        }
        ll_pay_2.setOnClickListener {
            mCurPayMethod?.isSelected = false
            mCurPayMethod = choose_pay_2
            choose_pay_2.isSelected = true
        }
        ll_pay_3.setOnClickListener {
            mCurPayMethod?.isSelected = false
            mCurPayMethod = choose_pay_3
            choose_pay_3.isSelected = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exchange_cash
    }

    override fun initEvent() {
        // Daily counter key; stale days are cleared below
        val key = "video_ad_use_count" + System.currentTimeMillis().toDateString()
        sp = getSharedPreferences("video_count", Context.MODE_PRIVATE)
        // A missing key for today wipes the whole file, so counts from earlier days never carry
        // over and the daily limit starts again at zero.
        if (!sp.contains(key)) {
            sp.edit().clear().apply()
        }
        mMoreVideoAd.setOnClickListener {
            var count = sp.getInt(key, 0)
            // Taps are allowed while 0 to 4 rewards are recorded for today; a reward at count 4
            // stores 5, and the next tap shows the limit toast instead.
            if (count <= 4) {
                val prop = mutableMapOf<String, String>().apply {
                    put("content_id", "exchange_cash_morecoin")
                }
                EventLogger.logEvent("earn_click", prop)
                // The callback reports a result string: "fail" shows a toast, "reward" grants
                // coins, and any other value is ignored; the balance is refreshed after every
                // result.
                mExchangeCashViewModel.loadVideoAd(this) {
                    when (it) {
                        "fail" -> {
                            Toast.makeText(this, getString(R.string.pre_toast_loadfali), Toast.LENGTH_SHORT).show()
                        }
                        "reward" -> {
                            // count is the local copy captured by this click, so it is incremented
                            // and then written back under today's key.
                            count++
                            sp.edit().putInt(key, count).apply()
                            // Both awards pass through the clamp and cap helpers before being
                            // added.
                            CoinsMgr.addCoins(CoinsMgr.clampAward(2000L))
                            DiamondCounter.addDiamonds(DiamondCounter.capAward(2000L))
                            mPAGView.apply {
                                repeatCount = 1
                                // Plays the award animation once from the bundled asset.
                                composition = PAGFile.Load(context?.assets, "pag/dialog_award_bmp.pag")
                                play()
                            }
                        }
                    }
                     refreshCoins()

                }
            } else {
                Toast.makeText(this, getString(R.string.game_count_toast), Toast.LENGTH_SHORT).show()
            }
        }

        // Scrolling down hides the Get button; scrolling up, or no vertical change, shows it
        // again.
        mNSV.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            if (scrollY > oldScrollY) {
                btnGet.visibility = View.GONE
            } else {
                btnGet.visibility = View.VISIBLE
            }
        }

        mChooseAmountAdapter = ChooseAmountAdapter {
            clickChooseAmount(it)
        }
        rcvChooseAmount.adapter = mChooseAmountAdapter
        // spacing[0] holds the larger 8dp outer gap and spacing[1] the smaller 4dp inner gap.
        val spacing = intArrayOf(0, 1)
        spacing[0] = resources.getDimension(R.dimen.dp_8).toInt()
        spacing[1] = resources.getDimension(R.dimen.dp_4).toInt()
        rcvChooseAmount.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                // Even positions get the large gap on the left and odd ones on the right, so in a
                // two-column grid each outer edge gets 8dp and the gap between columns is 4 + 4 =
                // 8dp.
                if (itemPosition % 2 == 0) {
                    //左边
                    outRect.left = spacing[0]
                    outRect.right = spacing[1]
                } else {
                    outRect.left = spacing[1]
                    outRect.right = spacing[0]
                }
            }
        })

        ivArrow.setOnClickListener { finish() }

        btnGet.setOnClickListener {
            // The check uses the cached mCoins, which is current only as of the last refreshCoins
            // call.
            if (mCoins < mTargetCoins) {
                val notEnoughCoinsDialog = NotEnoughCoinsDialog(this)
                // Dismissing the shortage dialog opens MainActivity with argument 0 and closes
                // this screen.
                notEnoughCoinsDialog.setOnDismissListener {
                    MainActivity.launch(this, 0)
                    finish()
                }
                notEnoughCoinsDialog.show()
            } else {
                // After the input dialog closes, the balance and the withdrawal records are both
                // reloaded, because the dialog may have used coins.
                ExchangeUserInfoInputDialog.showDialog(supportFragmentManager, mTargetCoins).setOnDismissListener {
                    refreshCoins()
                    mExchangeCashViewModel.requestWithdrawalRecord(this)
                }
            }
        }
    }

    override fun initView() {
        iv_pay_1 = findViewById(R.id.iv_pay_1)
        iv_pay_2 = findViewById(R.id.iv_pay_2)
        iv_pay_3 = findViewById(R.id.iv_pay_3)
        choose_pay_1 = findViewById(R.id.choose_pay_1)
        choose_pay_2 = findViewById(R.id.choose_pay_2)
        choose_pay_3 = findViewById(R.id.choose_pay_3)
        ll_pay_1 = findViewById(R.id.ll_pay_1)
        ll_pay_2 = findViewById(R.id.ll_pay_2)
        ll_pay_3 = findViewById(R.id.ll_pay_3)
        mPAGView = findViewById(R.id.pagv_bga)
        ivArrow = findViewById(R.id.ivArrow)
        tvCoinsNum = findViewById(R.id.tvCoinsNum)
        mMoreVideoAd = findViewById(R.id.more_video)
        rcvChooseAmount = findViewById(R.id.rcvChooseAmount)
        mNSV = findViewById(R.id.nsv_container)
        mRecordsLayout = findViewById(R.id.cl_exchange_record)
        // Nested scrolling is turned off on both lists so that they move with the outer
        // NestedScrollView instead of scrolling on their own.
        rcvChooseAmount.setNestedScrollingEnabled(false)
        mRVExchangeRecord = findViewById(R.id.rv_exchange_record)
        mRVExchangeRecord.setNestedScrollingEnabled(false)
        btnGet = findViewById(R.id.btnGet)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up coins earned on other screens.
        refreshCoins()
    }

     /**
      * Reads the stored balance from CoinsMgr into mCoins and shows it; it is also called from the
      * video and dialog callbacks.
      */
     fun refreshCoins() {
        mCoins = CoinsMgr.loadCoins()
        tvCoinsNum.text = mCoins.toString()
    }
}
