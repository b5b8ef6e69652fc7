/*
 * Offers a coin reward based on the tick count kept by RxTimerUtil, with a native ad slot below
 * it. show recomputes the amount through CoinsMgr.clampAward and displays it. The get button
 * credits that amount, resets the tick count and the stored online time to zero, dismisses the
 * dialog and logs an earn_click event. initData requests an ad through AdController, and a nested
 * listener renders it into rlAd. The back key is consumed, so in this class the button is the only
 * way to close the dialog.
 */
package com.xx.wf.ui.home.dialog

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.analytics.EventLogger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseDialog
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.ui.home.timertask.RxTimerUtil
import com.xx.wf.ui.view.LoadingDialog
import diamond.data.DiamondCounter
import diamond.data.formatCoinReward
import adlistener.AdRequestListener
import ads.AdDisplay

class OnlineGetDialog(activity: FragmentActivity) : BaseDialog(
    activity, R.style.AlertDialogTheme
) {
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var btnGetCoins: Button
    private lateinit var tvCoinsNum: TextView
    private lateinit var rlAd: RelativeLayout
    /**
     * This is the amount credited on claim, and both setCoins and every show call replace it.
     */
    private var coins = 0L
    private val tag = "OnlineGetDialog"


    private var adPosition: AdPositionM? = null

    override fun getLayoutRes(): Int {
        return R.layout.dialog_online_get
    }

    override fun initData() {
        // Needs rlAd already bound by initViews, because reading the lateinit field before then
        // would throw.
        adPosition = AdPositionM.createNativeAt(getActivity(), "native_money")
        loadNativeAd(getActivity(), rlAd)
    }

    override fun getWindowAnimationRes(): Int {
        return -1;
    }

    override fun initListeners() {
        btnGetCoins.setOnClickListener {
            onGetClicked()
        }

    }

    override fun initViews() {
        btnGetCoins = findViewById(R.id.btnGetCoins) as Button
        tvCoinsNum = findViewById(R.id.tvCoinsNum) as TextView
        rlAd = findViewById(R.id.rlAd) as RelativeLayout
        loadingDialog = LoadingDialog(getActivity())
    }

    private fun onGetClicked() {
        // Credits before dismissing; claimCoins also zeroes the tick count, so the next award
        // computed in show starts from zero.
        claimCoins()
        dismiss()
        val logs = mutableMapOf("content_id" to "online_toast_get")
        EventLogger.logEvent("earn_click", logs)
    }

    private fun claimCoins() {
        CoinsMgr.addCoins(coins)
        RxTimerUtil.resetData()
    }

    fun showDialog(isNewProcess: Boolean) {
        val logs = mutableMapOf(
            "content_type" to "coin_get_toast",
        )
        if (isNewProcess) logs["value"] = "newprocess"
        EventLogger.logEvent("earn_view", logs)

        show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key does not close this dialog
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun loadNativeAd(activity: Activity, nativeContainer: ViewGroup?) {
        // While adPosition is null no request is sent and the container is left as the layout set
        // it.
        adPosition?.let { AdController.getInstance().loadAd(it, OnlineGetAdListener(nativeContainer, activity)) }
    }

    class OnlineGetAdListener(
        private val nativeContainer: ViewGroup?,
        private val activity: Activity
    ) : AdRequestListener<AdDisplay> {
        override fun onAdLoaded(ad: AdDisplay) {
            // The container is made visible only once an ad arrives; on failure nothing touches
            // it.
            nativeContainer?.visibility = View.VISIBLE
            ad.showAd(activity, nativeContainer!!)
        }

        override fun onAdFailed(errorCode: Int) {
        }
    }

    fun setCoins(coins: Long) {
        // A nonzero argument is used as given and also credits 50000 to DiamondCounter; zero falls
        // back to the clamped tick-count award.
        this.coins = if (coins != 0L) {
            DiamondCounter.addDiamonds(50000)
            coins
        } else {
            CoinsMgr.clampAward(RxTimerUtil.getTickCount())
        }
        tvCoinsNum.text = this.coins.formatCoinReward()
    }

    override fun show() {
        super.show()
        // Overwrites any amount from setCoins, so setCoins only changes what is shown and claimed
        // when it is called after show.
        coins = CoinsMgr.clampAward(RxTimerUtil.getTickCount())
        tvCoinsNum.text = coins.formatCoinReward()
    }
}
