/*
 * Shows the user's coin balance, a list of four fixed cash-out tiers, and a button that plays a
 * rewarded video ad for bonus coins. initViews binds the views, initListeners wires the earn and
 * close buttons, and initData builds the tier adapter, logs a view event and shows the balance.
 * Tapping a tier opens the user-info input dialog only when the balance covers that tier's cost,
 * and the balance is reloaded when that dialog is dismissed. The earn path shows a loading dialog,
 * loads the ad through AdController and credits a clamped award once the ad closes.
 */
package com.xx.wf.ui.home.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventLogger
import base64.Logger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseDialog
import com.xx.wf.BaseViewHolder
import com.xx.wf.OnItemClickListener
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.getDrawableId
import com.xx.wf.ui.exchange.dialog.ExchangeUserInfoInputDialog
import com.xx.wf.ui.view.LoadingDialog
import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay

class CoinsExchangeTipDialog(activity: FragmentActivity, private var mCoinsNumber: Long) :
    BaseDialog(activity, R.style.AlertDialogTheme) {

    private lateinit var mRv: RecyclerView

    override fun getWindowAnimationRes(): Int {
        return R.style.dialogAnimation
    }
    /**
     * Copies the given tiers into its own list, so later changes to the caller's list do not
     * change the rows.
     */
    class CoinsExAdapter(coins: ArrayList<CoinsExchange>) :  BaseAdapter<CoinsExchange>()  {
        private val mCoinsList = ArrayList<CoinsExchange>()
        val connectedWifis: HashSet<String> = WifiUtil.getSavedSsids()
        companion object {
            private val TAG = CoinsExAdapter::class.java.name
        }

        init {
            mCoinsList.clear()
            mCoinsList.addAll(coins)
            Logger.logDebugTagged(TAG," size : ${mCoinsList.size}")
        }


        /**
         * Returns the coin cost of the tier at this row; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        fun getItemByPos(position: Int) : Long{
            return mCoinsList[position].coins
        }

        override fun getItemCount(): Int {
            return mCoinsList.size
        }

        override fun onBindViewHolder(holder: BaseViewHolder<CoinsExchange>, i: Int) {
            super.onBindViewHolder(holder, i)
            val coinsItem = mCoinsList[i]
            // Binding is delegated to the holder, which fills the row from the tier.
            holder.setData(coinsItem, i, this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CoinsExchange> {
            return CoinsViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.dialog_coins_exchange_item, parent, false)
            )
        }

        inner class CoinsViewHolder(itemView: View) : BaseViewHolder<CoinsExchange>(itemView) {
            var mTvCoins: TextView = itemView.findViewById(R.id.tv_item_coins)
            var mTvDollar: TextView = itemView.findViewById(R.id.tv_item_coins_0)
            var mBtGet: TextView = itemView.findViewById(R.id.tv_item_get)
            var mIvPay: ImageView = itemView.findViewById(R.id.iv_paypal)

            /**
             * The payment icon is found by name: "pay_" plus the string resource, lowercased; a
             * string "Foo" would resolve the drawable named "pay_foo" through getDrawableId.
             */
            override fun setData(result: CoinsExchange, i: Int, adapter: BaseAdapter<CoinsExchange>) {
                setData(result)
                mTvCoins.text = result.getCoinsText()
                mTvDollar.text = result.exchange
                val payName = itemView.resources.getString(R.string.exchange_cash_pay_1)
                val payIconName = "pay_$payName".lowercase()

                mIvPay.setImageResource(payIconName.getDrawableId(itemView.context))
            }
        }
    }
    private lateinit var mTvCoins: TextView
    private lateinit var mTvDollar: TextView

    private lateinit var mClCoinsBtn: ConstraintLayout

    private lateinit var mBtnDismiss: ImageView

    private var mAwardDialog: LoadingDialog? = null

    private fun closeDialog() {
        this@CoinsExchangeTipDialog.dismiss()
    }

    /**
     * The award is clamped before the ad is requested, so the amount credited is fixed at click
     * time.
     */
    private fun onEarnClick() {
        // 看广告激励金币
        val award = CoinsMgr.clampAward(mCoinsNumber)
        showRewardAd(AdPositionM.createVideo(getActivity(), "video_money")) { success: Boolean ->
            if (success){
                // The balance label is not refreshed here because the dialog is dismissed right
                // after the credit.
                CoinsMgr.addCoins(award)
                dismiss()
            }
            else{
                Toast.makeText(context, R.string.dialog_toast_loadfail,
                    Toast.LENGTH_SHORT).show()
            }
        }
        // Logged on every click, whatever the ad outcome turns out to be.
        EventLogger.logEvent(
            "earn_click",
            mutableMapOf<String, String>().apply {
                put("content_id","paypal_cash_toast")
            }
        )
    }


    /**
     * Shows a loading dialog, loads the ad, and reports through callback: false when loading
     * fails, true when the shown ad is closed, so closing the ad counts as success.
     */
    private fun showRewardAd(adPositionM: AdPositionM?, callback: (success: Boolean) -> Unit) {
        // Each call creates a new loading dialog and overwrites the field, so the listener dismiss
        // calls act on the latest one.
        mAwardDialog = LoadingDialog(getActivity())
        mAwardDialog?.show()
        Logger.logDebug("AwardDialog show $mAwardDialog")
        val adManager = AdController.getInstance()
        adManager.loadAd(adPositionM!!, object : AdLoadListener() {

            override fun onAdFailed(i: Int) {
                super.onAdFailed(i)
                Logger.logDebug("AwardDialog dismiss 8 $mAwardDialog")
                mAwardDialog?.dismiss()
                Logger.logDebug("AwardDialog dismiss 8 $mAwardDialog")
                callback.invoke(false)
            }

            override fun onAdLoaded(ad: AdDisplay) {
                super.onAdLoaded(ad)
                // The listener is set before showAd so the close event is not missed.
                ad.setAdListener(object : AdListener.Adapter() {
                    override fun onClosed() {
                        super.onClosed()
                        Logger.logDebug("AwardDialog dismiss 4")
                        mAwardDialog?.dismiss()
                        callback.invoke(true)
                    }
                })
                ad.showAd(getActivity())
            }
        })
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_coins_exchange_tip
    }

    /**
     * Coin costs are hard-coded and paired with label strings from resources; for example, 1_000L
     * * 1800 gives 1,800,000 coins for the first tier, then 3,000,000, 4,800,000 and 7,800,000.
     */
    override fun initData() {
        val tiers = arrayListOf<CoinsExchange>()
        // If resources is null, no tiers are added and the adapter is set with zero rows.
        getActivity().resources?.run {
            tiers.add(
                CoinsExchange(
                    1_000L * 1800,
                    getString(R.string.choose_amount_coins_usd_30)
                )
            )
            tiers.add(
                CoinsExchange(
                    1_000L * 3000,
                    getString(R.string.choose_amount_coins_usd_50)
                )
            )
            tiers.add(
                CoinsExchange(
                    1_000L * 4800,
                    getString(R.string.choose_amount_coins_usd_80)
                )
            )
            tiers.add(
                CoinsExchange(
                    1_000L * 7800,
                    getString(R.string.choose_amount_coins_usd_130)
                )
            )
        }
        mRv.adapter = CoinsExAdapter(tiers).apply {
            setOnItemClickListener(object : OnItemClickListener<CoinsExchange> {
                override fun onItemClick(index: Int, item: CoinsExchange?) {
                    // The cost comes from the adapter by index rather than from the item argument;
                    // with a balance of 2,000,000 the first tier (1,800,000) opens the input
                    // dialog while the second (3,000,000) shows the not-enough-coins toast.
                    if (mRv.adapter is CoinsExAdapter) {
                        val itemByPos = (mRv.adapter as CoinsExAdapter).getItemByPos(index)
                        if (CoinsMgr.getCoins() >= itemByPos) {
                            ExchangeUserInfoInputDialog.showDialog(
                                getActivity().supportFragmentManager,
                                itemByPos
                            ).setOnDismissListener { refreshCoins() }
                        } else {
                            Toast.makeText(
                                context, R.string.dilaog_toast_coin_buzu,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Long clicks are ignored.
                override fun onItemLongClick(index: Int, item: CoinsExchange?) {

                }
            })
        }

        EventLogger.logEvent(
            "earn_view",
            mutableMapOf<String, String>().apply {
                put("content_type","paypal_cash_toast")
            }
        )
        // Shows the balance once the list is set up.
        refreshCoins()
    }

    /**
     * Must run after initViews, since these lateinit views would otherwise throw
     * UninitializedPropertyAccessException.
     */
    override fun initListeners() {
        mClCoinsBtn.setOnClickListener { onEarnClick() }
        mBtnDismiss.setOnClickListener {
            Logger.logDebugTagged("btnCommon", "commonClick")
            closeDialog()
        }
    }

    override fun initViews() {
        mTvCoins = findViewById(R.id.tv_coins)
        mTvDollar = findViewById(R.id.tv_coins_)
        mClCoinsBtn = findViewById(R.id.cl_btn)
        mBtnDismiss = findViewById(R.id.btn_dismiss)

        mRv = findViewById(R.id.rv_exch)
    }

    private val mTag = "BoxRewardDialog"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * The back key is consumed, so the dialog closes only through the dismiss button or after a
     * successful reward.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Reads the stored balance through CoinsMgr.loadCoins and shows it as a plain decimal number;
     * mTvCoins must already be bound.
     */
    fun refreshCoins() {
        val coins = CoinsMgr.loadCoins()
        mTvCoins.text = "$coins"
    }


}
