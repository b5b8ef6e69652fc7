/*
 * Supplies a cash-exchange screen with a rewarded video ad, a list of selectable amounts and
 * withdrawal records. Loading an ad shows a loading dialog kept in a field, then reports the
 * outcome to the caller as the string "fail", "reward" or "close". Amount options are built from
 * three parallel resource arrays and posted to chooseAmountBeansMLD. Withdrawal records are read
 * from the database on IO, adjusted, and published through withdrawalRecordsMLD.
 */
package com.xx.wf.ui.exchange.vm

import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bean.ChooseAmountBean
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.application.MainApplication
import com.xx.wf.common.setValueOnMain
import com.xx.wf.ui.exchange.db.WithdrawalRecordsDb
import com.xx.wf.ui.exchange.db.WithdrawalRecordsEntity
import com.xx.wf.ui.view.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import base64.Logger

class ExchangeCashViewModel : ViewModel() {

    val adController = AdController.getInstance()

    var loadingDialog:LoadingDialog? = null
    var chooseAmountBeansMLD = MutableLiveData<ArrayList<ChooseAmountBean>>()
    var withdrawalRecordsMLD = MutableLiveData<List<WithdrawalRecordsEntity>>()


    /**
     * One ad can send "reward" and later "close" to the listener. The dialog is dismissed on load
     * failure, show failure or close, but not on reward.
     */
    internal fun loadVideoAd(activity: FragmentActivity, listener: (String) -> Unit) {
        val adPosition = AdPositionM.createVideo(activity, "video_money")
        loadingDialog = LoadingDialog(activity)
        loadingDialog?.show()
        adController.loadAd(adPosition!!, object : AdLoadListener() {
            override fun onAdFailed(errorCode: Int) {
                super.onAdFailed(errorCode)
                Logger.logDebug("AwardDialog dismiss 8 $loadingDialog")
                loadingDialog?.dismiss()
                Logger.logDebug("AwardDialog dismiss 8 $loadingDialog")
                listener.invoke("fail")
            }

            override fun onAdLoaded(adDisplay: AdDisplay) {
                super.onAdLoaded(adDisplay)
                // Callbacks are attached before showAd so that the reward and close events from
                // this display reach the listener.
                adDisplay.setAdListener(object : AdListener.Adapter() {
                    override fun onRewarded() {
                        super.onRewarded()
                        listener.invoke("reward")
                    }

                    override fun onShowFail() {
                        super.onShowFail()
                        loadingDialog?.dismiss()
                        listener.invoke("fail")
                    }

                    override fun onClosed() {
                        super.onClosed()
                        Logger.logDebug("AwardDialog dismiss 4")
                        loadingDialog?.dismiss()
                        listener.invoke("close")
                    }
                })
                adDisplay.showAd(activity)
            }
        })
    }

    fun requestChooseAmountData() {
        val chooseAmountBeans = ArrayList<ChooseAmountBean>()
        val typedArrayIcon = MainApplication.getAppContext().resources.obtainTypedArray(R.array.choose_amount_icon_array)
        val stringArrayCoins = MainApplication.getAppContext().resources.getStringArray(R.array.choose_amount_coins_array)
        val stringArrayCoinsUSD = MainApplication.getAppContext().resources.getStringArray(R.array.choose_amount_coins_usd_array)
        // The coins array drives the loop, so its length sets the number of options. The icon and
        // USD entries are paired by the same index, and exchange_cash_30 is the default icon.
        stringArrayCoins.forEachIndexed { index, coins ->
            val icon = typedArrayIcon.getResourceId(index, R.drawable.exchange_cash_30)
            val usd = stringArrayCoinsUSD[index]
            chooseAmountBeans.add(ChooseAmountBean(icon, coins, usd))
        }
        chooseAmountBeansMLD.postValue(chooseAmountBeans)
    }

    fun requestWithdrawalRecord(context: Context) {
        viewModelScope.launch {
            flow {
                val records = WithdrawalRecordsDb.getDatabase(context).getDao().queryAll()
                records.forEach {
                    // Each record whose queue is above 10 is lowered by a random 7 to 9 and saved,
                    // so 15 becomes 6, 7 or 8, while 10 or less is left alone. The same objects
                    // are emitted, so observers see the lowered values.
                    if (it.queue > 10) {
                        it.queue -= (7..9).random()
                        WithdrawalRecordsDb.getDatabase(context).getDao().update(it)
                    }
                }
                emit(records)
            }.flowOn(Dispatchers.IO).catch {
                // errors while reading the records are ignored
            }.collect {
                // flowOn moves only the upstream database work to IO, and collection runs in
                // viewModelScope. If the flow throws, catch ends it and nothing is posted.
                withdrawalRecordsMLD.setValueOnMain(it)
            }
        }
    }
}
