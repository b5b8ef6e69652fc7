/*
 * Drives an earning screen showing the coin balance, a daily sign-in row, game entries, a native
 * ad slot and a looping PAG animation inside a tappable coin box. onViewCreated sets things up in
 * three steps: it binds views, then creates the adapters and click listeners, then gets the
 * ViewModel, whose LiveData observers push lists into those adapters. onResume redraws the
 * balance, re-checks whether the coin box should show, requests sign-in and game data and starts
 * the animation, and onPause stops it. Reward dialogs redraw the balance and related state when
 * they are dismissed.
 */
package com.xx.wf.ui.earning

import app.analytics.EventLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.IntentArgs
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.earning.adapter.EarningGameAdapter
import com.xx.wf.ui.earning.adapter.SignInAdapter
import com.xx.wf.ui.earning.vm.EarningViewModel
import com.xx.wf.ui.exchange.ExchangeCashActivity
import com.xx.wf.ui.home.dialog.RewardConfirmDialog
import com.xx.wf.ui.home.dialog.SignInFinishDialog
import com.xx.wf.ui.home.view.MarqueeTextView
import com.xx.wf.ui.luck.LuckActivity
import diamond.data.DiamondCounter
import base64.Logger
import java.util.Date
import java.util.concurrent.TimeUnit
import org.libpag.PAGFile
import org.libpag.PAGView
import sign.SignInDay
import sign.SignSource

class EarningFragment : BaseFragment() {
    companion object {
        fun newInstance(): EarningFragment = EarningFragment()
    }

    private lateinit var rlAd: RelativeLayout
    private lateinit var tvCoinsNum: TextView
    private lateinit var rcvSignIn: RecyclerView
    private var mSignInFinishDialog: SignInFinishDialog? = null
    private lateinit var mSignInAdapter: SignInAdapter
    private lateinit var rcvGame: RecyclerView
    private lateinit var tvExchangeCashSkip: MarqueeTextView
    private lateinit var mEarningGameAdapter: EarningGameAdapter
    private lateinit var ivGoldSparking: FrameLayout
    private lateinit var mEarningViewModel: EarningViewModel
    private lateinit var mNewPackage: PAGView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_earning, container, false)
    }

    /**
     * The order is required: initEvent uses views bound in initView, and initData's observers feed
     * adapters created in initEvent, so swapping these calls would touch uninitialized lateinit
     * fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initEvent()
        initData()
    }

    private fun initData() {
        // Observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // added again for each new view.
        mEarningViewModel = ViewModelProvider(this).get(EarningViewModel::class.java)
        mEarningViewModel.signInBeansMLD.observe(viewLifecycleOwner, { signInBeans ->
            mSignInAdapter.refreshData(signInBeans)
        })
        mEarningViewModel.gameBeansMLD.observe(viewLifecycleOwner, { gameBeans ->
            mEarningGameAdapter.refreshData(gameBeans)
        })
        // Sign-in data is not requested here because onResume requests it, and onResume also runs
        // on the first display.
        mEarningViewModel.requestGameBeans()
        activity?.let { mEarningViewModel.loadNativeAd(it, rlAd) }
    }

    private fun initView(view: View) {
        tvCoinsNum = view.findViewById(R.id.tvCoinsNum)
        tvExchangeCashSkip = view.findViewById(R.id.tvExchangeCashSkip)
        rcvSignIn = view.findViewById(R.id.rcvSignIn)
        rcvGame = view.findViewById(R.id.rcvGame)
        rlAd = view.findViewById(R.id.rlAd)
        ivGoldSparking = view.findViewById(R.id.ivGoldSparking)
        // The view is built in code and added to the ivGoldSparking container so it fills it;
        // onResume plays it and onPause stops it.
        mNewPackage = PAGView(context).apply {
            setRepeatCount(-1)
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setComposition(PAGFile.Load(context?.assets, "pag/lucky_new_package.pag"))
            ivGoldSparking.addView(this)
        }
    }

    private fun initEvent() {
        mSignInAdapter = SignInAdapter {
            clickSignIn(it)
        }
        rcvSignIn.adapter = mSignInAdapter
        mEarningGameAdapter = EarningGameAdapter {
            clickGame(it)
        }
        rcvGame.adapter = mEarningGameAdapter
        tvExchangeCashSkip.setOnClickListener {
            activity?.let { hostActivity ->
                ExchangeCashActivity.launch(hostActivity, false)
            }
        }
        // After the dialog closes, the box visibility is checked again against the stored time and
        // the balance is redrawn.
        ivGoldSparking.setOnClickListener {
            activity?.let { a ->
                RewardConfirmDialog.show(childFragmentManager, 3000L, 3000L, RewardConfirmDialog.AwardDialogType.GOLD_SPARKING_AWARD)
                    .setOnDismissListener {
                        judgeShowGoldSparking()
                        refreshCoins()
                    }
            }
            EventLogger.logEvent("earn_click", mutableMapOf("content_id" to "coin_box"))
        }
    }

    /**
     * Days are compared as formatted date strings. For example, an item stamped 23:00 and a tap at
     * 01:00 the next day give different strings, so nothing happens, and taps on other days are
     * ignored.
     */
    private fun clickSignIn(pos: Int) {
        val item = mSignInAdapter.getDataWithPos(pos)
        // Only today's entry can be claimed
        if (SignInDay.dateFormat.format(Date(item.signInDay.timestamp)) == SignInDay.dateFormat.format(Date())) {
            // If the user has not signed in yet, the reward dialog is shown; otherwise one
            // SignInFinishDialog is created on first use and reused after that.
            if (!SignSource.isSignedIn(System.currentTimeMillis())) {
                activity?.let { a ->
                    RewardConfirmDialog.show(childFragmentManager, CoinsMgr.clampAward(8000L), DiamondCounter.capAward(50000L), RewardConfirmDialog.AwardDialogType.SIGN_IN_AWARD)
                        .setOnDismissListener {
                            refreshCoins()
                            mEarningViewModel.requestSignInBeans()
                        }
                }
            } else {
                activity?.let {
                    if (mSignInFinishDialog == null) {
                        mSignInFinishDialog = SignInFinishDialog(it)
                    }
                    mSignInFinishDialog?.show()
                }
            }
        }
    }

    /**
     * Positions map to fixed entries: 0 goes through the host listener, 1 and 2 open LuckActivity
     * with that number, and any other position is ignored.
     */
    private fun clickGame(pos: Int) {
        when (pos) {
            0 -> {
                mFragmentListener?.onFragmentEventCallback("go_slot_machine")
            }
            1 -> {
                activity?.let { LuckActivity.start(it, 1, IntentArgs(false)) }
            }
            2 -> {
                activity?.let { LuckActivity.start(it, 2, IntentArgs(false)) }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements it; otherwise the safe call in
        // clickGame makes position 0 do nothing.
        if (context is BaseFragment.FragmentListener) {
            mFragmentListener = context
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        refreshCoins()
        mNewPackage.play()
        judgeShowGoldSparking()
        mEarningViewModel.requestSignInBeans()
        // The adapter's current list is handed back so the ViewModel can refresh it in place of a
        // fresh request.
        mEarningViewModel.refreshGameBeans(mEarningGameAdapter.getGameBeans())
    }

    override fun onPause() {
        super.onPause()
        mNewPackage.stop()
    }

    // The coin box is shown once more than a day has passed since it was last claimed
    private fun judgeShowGoldSparking() {
        // A missing value reads as 0, so the gap is over a day and the box shows. If it was
        // claimed 20 hours ago, 20h is not over 24h, so the box is hidden after 300 ms.
        val lastGoldSparkingTime = PreferenceUtils.getLong("gold_sparking_time_key", 0L)
        if (System.currentTimeMillis() - lastGoldSparkingTime > TimeUnit.DAYS.toMillis(1)) {
            Logger.logDebug("显示起泡")
            ivGoldSparking.visibility = View.VISIBLE
        } else {
            Logger.logDebug("隐藏起泡")
            ivGoldSparking.postDelayed({
                ivGoldSparking.visibility = View.INVISIBLE
            }, 300)
        }
    }

    private fun refreshCoins() {
        val totalCoins = CoinsMgr.getCoins()
        // Smaller text for very large balances
        if (totalCoins > 100000000) {
            tvCoinsNum.textSize = 28F
        } else {
            tvCoinsNum.textSize = 30F
        }
        tvCoinsNum.text = totalCoins.toString()
    }
}
