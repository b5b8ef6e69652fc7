/*
 * Shows the result screen after diamonds are converted into gold coins. The companion show helper
 * puts the award into the fragment arguments, and initData reads it back to fill the texts.
 * initData then credits the coins and clears the stored diamond count. initData writes to views
 * that initView assigns, so initView has to run first. Closing the dialog changes no data; it only
 * dismisses.
 */
package com.xx.wf.ui.home.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.analytics.EventLogger
import com.wifispeed.check.R
import com.xx.wf.BaseDialogFragment
import com.xx.wf.common.reward.CoinsMgr
import diamond.data.DiamondCounter
import diamond.data.formatGroupedNumber
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExchangeDiamondsForGoldcoinsDoneDialog : BaseDialogFragment() {

    private val TAG = "ExchangeDiamondsForGoldcoinsDoneDialog"

    private lateinit var mOk: ConstraintLayout
    private lateinit var mTvCoins: TextView
    /**
     * Stays 0 when no "award" argument was passed, and then the dialog credits nothing.
     */
    private var mReward: Long = 0
    private lateinit var mTvCoinSum: TextView
    private lateinit var mTvDiamondsSum: TextView

    override fun getAnimId() = R.style.dialogAnimation
    override val layoutId get() = R.layout.dialog_exchange_diamonds_done

    override fun initData() {
        arguments?.let {
            mReward = it.getLong("award", 0)
        }
        val coins = mReward.formatGroupedNumber()
        mTvCoins.text = "+" + coins
        // The diamond total is shown as 0 up front because the coroutine below clears the diamond
        // storage.
        mTvDiamondsSum.text = "0"

        // The balance is read before addCoins, so the right-hand total shows the balance from
        // before this award. Diamonds are cleared only after the coins are credited.
        lifecycleScope.launch(Dispatchers.Main) {

            mTvCoinSum.text = CoinsMgr.loadCoins().formatGroupedNumber()

            CoinsMgr.addCoins(mReward)

            DiamondCounter.clearStorage()
        }

        EventLogger.logEvent("earn_view", LinkedHashMap<String, String>().apply {
            put("content_type", "diamonds_coins_toast")
        })
    }


    override fun initEvent() {
        mOk.setOnClickListener {
            // Unlike plain dismiss, this does not throw when the host's state has already been
            // saved.
            dismissAllowingStateLoss()
        }
    }


    override fun initView(view: View) {
        mTvCoins = view.findViewById(R.id.tv_conis)
        mTvDiamondsSum = view.findViewById(R.id.tv_l_diamonds)
        mTvCoinSum = view.findViewById(R.id.tv_r_coins)
        mOk = view.findViewById(R.id.btn_ok)
    }

    override fun onResume() {
        super.onResume()

    }

    companion object {
        /**
         * For example, show(fm, 1200) stores award=1200 and shows the dialog under the tag
         * "wifi_exchange_done". The caller gets the dialog back so it can dismiss it later.
         */
        fun show(fmgr: FragmentManager, award: Long): BaseDialogFragment {
            val dialog = ExchangeDiamondsForGoldcoinsDoneDialog()
            val args = Bundle()
            args.putLong("award", award)
            dialog.arguments = args
            dialog.show(fmgr, "wifi_exchange_done")
            return dialog
        }
    }
}
