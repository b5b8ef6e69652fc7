/*
 * Keeps one pool of ad displays keyed by position id and, per request, hands out a pooled ad,
 * waits for a load already running, or starts a new load through the ad SDK. doLoad builds a
 * display, optionally pools it, marks it loading and wires the position's SDK callbacks to it;
 * pooled loads publish their outcome, tagged with the position id, on one shared LiveData. loadAd
 * registers a one-shot observer that takes the finished ad out of the pool, so each pooled ad is
 * handed out once; preloadAd fills the pool ahead of time.
 */
package com.xx.wf.ads.controller

import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import base64.Logger
import com.xx.adsdk.AdPositionM
import com.xx.adsdk.IAdPosListener
import com.xx.adsdk.data.Adobj
import com.xx.wf.common.setValueOnMain
import ads.AdDisplay
import adlistener.AdRequestListener
import adstate.AdReporter
import adstate.AdResult
import adstate.AdState

/**
 * 广告总体加载逻辑，总体分为 广告预加载， 广告加载，广告显示监听 3大部分
 *
 * 1.如果显示的时候已经存在可用的缓存广告，则直接返回该广告
 * 2.如果正在加载中，则不重复加载，注册观察者等待加载结果
 * 3.如果没有可用缓存，则开始调用线上加载
 */
class AdController {
    companion object {
        private var tag: String = "";

        /**
         * Each call builds a controller with its own pool and result LiveData; getInstance always
         * returns the one built when the companion initializes.
         */
        fun create(): AdController {
            return AdController()
        }

        private val shared = create()

        // The one pool every screen asks.
        fun getInstance(): AdController = shared
    }


    //广告池
    private val adCache = ArrayMap<Any, AdDisplay>()


    /**
     * Loads with saveCache false, so the display never enters the pool or resultLiveData and only
     * this listener hears the outcome; a concurrent loadAd for the position does not see this
     * load.
     */
    fun forceLoadAd(adPosition: AdPositionM, listener: AdRequestListener<AdDisplay>) {
        Logger.logDebugTagged(
            "AdController",
            "强制加载 forceLoadAd " + adPosition.mVid + " 广告 " + this
        );

        return doLoad(
            adPosition,
            false,
            { adDisplay -> listener.onAdLoaded(adDisplay) },
            { errorCode -> listener.onAdFailed(errorCode) })

    }

    /**
     * Returns and removes a pooled display only if it holds an ad, is not loading and has not
     * expired. An expired entry is dropped; one still loading or without an ad stays pooled; in
     * those cases, and for an absent id, null is returned.
     */
    fun takeCachedAd(vId: String): AdDisplay? {
        val mAdDisplay = adCache.get(vId)
        if (mAdDisplay != null) {
            if (mAdDisplay.getCurrentAd() == null) {
                return null
            }
            if (mAdDisplay.loadingState.value!!) {
                return null
            }
            if (mAdDisplay.isExpired()) {
                adCache.remove(vId)
                return null
            }
        }
        adCache.remove(vId)
        return mAdDisplay;
    }

    /**
     * 展示有缓存的广告
     * @param adPosition
     * @param listener
     */
    fun loadAd(adPosition: AdPositionM, listener: AdRequestListener<AdDisplay>?) {
        // Only the status-2 branch answers at once and returns; statuses 1 and 0 both fall through
        // to register an observer that waits for the next result published for this position.
        val tag = adPosition.mVid;
        Logger.logDebugTagged("AdController", "尝试显示 " + tag + " 广告 " + this);


        //1,有缓存 并且也可用 直接进入展示
        if (getCacheStatus(tag) == 2) {
            Logger.logDebugTagged("AdController", "尝试显示 " + tag + " 广告  命中缓存 " + this);
            // Taking the ad empties the slot, so a second loadAd for the same position finds
            // status 1 and starts a fresh load.
            val mAdDisplay = takeCachedAd(tag)
            if (mAdDisplay != null) {
                Logger.logDebugTagged("AdController", "尝试显示 " + tag + " 广告  缓存可用 " + this);
                listener?.onAdLoaded(mAdDisplay);
            }
            return;

        } else if (getCacheStatus(tag) == 1) {  //1.2 如果没有可用缓存，将尝试处于同时，尝试加载线上广告
            Logger.logDebugTagged(
                "AdController",
                "尝试显示 " + tag + " 广告 " + "没有命中加载及已经加载好的缓存 去尝试加载 " + this
            );
            // tryLoad pools a new display marked loading, so later callers for this position see
            // status 0 and only wait.
            tryLoad(adPosition)
        } else if (getCacheStatus(tag) == 0) {   //如果正在加载中的缓存
            Logger.logDebugTagged(
                "AdController",
                "尝试显示 " + tag + " 广告  命中处于加载中的缓存, 注册观察者后 耐心等待 " + this
            );
        }


        Logger.logDebugTagged("AdController", "注册 " + tag + " 观察者 " + this);
        // Each call adds one observer to the shared LiveData; it takes only this position's
        // result and then removes itself.
        resultLiveData.observeForever(object : Observer<AdResult<AdState>> { override fun onChanged(adResult: AdResult<AdState>) {
            // A reset value with a null state has a null moduleId, so it is skipped here and the
            // observer stays registered.
            if (adResult.state?.moduleId != tag) return
            resultLiveData.removeObserver(this)
            Logger.logDebugTagged("AdController", "观察者 " + tag + " 响应 " + this);
            when (val result = adResult.state) {
                null -> {
                }
                is AdState.Loaded -> {
                    // Two observers waiting on the same position both receive Loaded; the first
                    // takes the ad out of the pool, so the second gets null from takeCachedAd and
                    // reports onAdFailed(1).
                    val mAdDisplay = takeCachedAd(result.moduleId);
                    if (mAdDisplay != null && mAdDisplay.getCurrentAd() != null) {
                        Logger.logDebugTagged(
                            "AdController", "观察者 " + tag
                                    + "响应 onAdLoaded moduleid=" + result.moduleId + " 加载成功 " + this
                        );
                        listener?.onAdLoaded(mAdDisplay);
                    } else {
                        Logger.logDebugTagged(
                            "AdController",
                            "观察者 " + tag + " 响应 onAdError  moduleid=" + result.moduleId + " 加载失败, ad 为空1 " + this
                        );
                        listener?.onAdFailed(1);
                    }
                }
                else -> {
                    // Any non-Loaded state reaches the listener as -1; the SDK error code only
                    // goes to the log.
                    Logger.logDebugTagged(
                        "AdController", "观察者 " + tag + " 响应 " + "onAdError" + " moduleid="
                                + result.moduleId + " 加载失败 错误码=" + (result as? AdState.Error)?.errorCode + " " + this
                    );
                    //广告加载失败，
                    listener?.onAdFailed(-1);
                }
            }
        } })
    }


    /**
     * Shared by every position: each published state carries the position id as moduleId, and
     * observers of all positions see every value.
     */
    private val resultLiveData = MutableLiveData<AdResult<AdState>>()

    /**
     * 根据id 获取广告当前状态
     */

    private fun getCacheStatus(adId: String): Int {
        // Returns 0 while the pooled display is loading, 2 when it holds an unexpired ad, else 1.
        // Status 1 covers no entry, a load that ended without an ad, and an expired ad; such
        // entries stay pooled until a pooled doLoad replaces them.
        val mAdDisplay = adCache.get(adId)
        if (mAdDisplay != null) {


            Logger.logDebugTagged(
                "AdController",
                "checkCacheStats " + mAdDisplay.loadingState.value!!
            );
            //如果是正在加载中的缓存
            if (mAdDisplay.loadingState.value!!) {
                return 0;
            }
            //不空，并且是有效的 有在加载成功的缓存
            else if (mAdDisplay.getCurrentAd() != null && !mAdDisplay.isExpired()) {
                return 2;
            }
        }
        return 1;

    }


    /**
     * 无缓存时加载广告，并把结果发送给观察者
     */
    private fun tryLoad(mAdPositionM: AdPositionM) {
        val adId = mAdPositionM.mVid;
        if (getCacheStatus(adId) == 1) {
            // A result of an earlier load of this position must not reach the new observers.
            resultLiveData.value = AdResult(state = null)
            doLoad(mAdPositionM, true, { adDisplay ->
                resultLiveData.setValueOnMain(
                    AdResult(
                        state = AdState.Loaded(
                            adId
                        )
                    )
                )
            }, { errorCode ->
                resultLiveData.setValueOnMain(
                    AdResult(
                        state = AdState.Error(
                            adId,
                            errorCode
                        )
                    )
                )
            })
        }
    }


    fun preloadAd(adPosition: AdPositionM) {
        // Warms the pool without a listener: status 1 starts a pooled load, 0 and 2 do nothing. A
        // finished ad waits in the pool for a later loadAd to find as status 2, unless an observer
        // registered during the load takes it first.
        val adVid = adPosition.mVid;
        Logger.logDebugTagged("AdController", "预加载" + adVid + "广告 " + this);
        when (getCacheStatus(adVid)) {
            0 -> {
                Logger.logDebugTagged(
                    "AdController", "预加载" + adVid + "广告 " +
                            "命中加载中缓存 耐心等待就好 " + this
                );

            }
            1 -> {
                Logger.logDebugTagged(
                    "AdController",
                    "预加载" + adVid + "广告 " + "没有加载中及加载完成的广告 " + "需要去加载调用loadad 开始加载广告 " + this
                );
                // As in tryLoad: no earlier result of this position reaches the observers that
                // showAd registers while this load runs, and this load's result does.
                resultLiveData.value = AdResult(state = null)
                doLoad(adPosition, true, {
                    Logger.logDebugTagged(
                        "AdController",
                        "预加载" + adVid + "广告完成【成功】 onAdLoaded " + this
                    );
                    resultLiveData.setValueOnMain(AdResult(state = AdState.Loaded(adVid)))
                }, { errorCode ->
                    Logger.logDebugTagged(
                        "AdController",
                        "预加载" + adVid + "广告完成【失败】 adLoadError " + this
                    );
                    resultLiveData.setValueOnMain(AdResult(state = AdState.Error(adVid, errorCode)))
                })
            }
            2 -> {
                Logger.logDebugTagged(
                    "AdController",
                    "预加载" + adVid + "广告缓存命中广告缓存，不需要重复加载 " + " " + this
                );

            }
        }

    }

    /**
     * 开始加载线上广告，saveCache 为 true 时放入广告池
     */
    private fun doLoad(
        mAdPositionM: AdPositionM,
        saveCache: Boolean,
        loadSuccess: ((AdDisplay) -> Unit)?, fail: ((Int) -> Unit)?
    ) {
        Logger.logDebugTagged(
            "AdController",
            "加载 " + mAdPositionM.mVid + " 线上广告 " + this
        );
        // A fresh display per call; with saveCache it replaces any pooled entry under the same id,
        // including a failed or expired one.
        val ad = AdDisplay(vId = mAdPositionM.mVid)
        if (saveCache) {
            adCache.put(mAdPositionM.mVid, ad)
        }
        ad.loadingState.setValueOnMain(true)
        // Assigning the position's listener routes its SDK callbacks to this display; display
        // events go on to ad.listener and are dropped while that listener is null.
        mAdPositionM.mListener = object : IAdPosListener {
            override fun loadFaile(code: Int, msg: String?) {
                // Clearing loading lets the position leave status 0, so the next request can start
                // a new load if the display holds no ad.
                ad.loadingState.setValueOnMain(false)
                Logger.logDebugTagged(
                    "AdController",
                    "加载线上 " + mAdPositionM.mVid + " 广告完成 adLoadError " + code + " " + msg + " isloading = ${ad.loadingState.value}"

                );
                fail?.invoke(code)
            }

            override fun loadSuccess(adobj: Adobj?) {
                ad.adObject = adobj
                ad.loadingState.setValueOnMain(false)
                Logger.logDebugTagged(
                    "AdController",
                    "加载线上 " + mAdPositionM.mVid + " " + this@AdController + " 广告完成 adLoaded" + ad
                );

                loadSuccess?.invoke(ad)
            }

            override fun onClick(adobj: Adobj?) {
                ad.listener?.onClick()
            }

            override fun onShow(adobj: Adobj?) {
                ad.listener?.onShow()
                //广告上报
                ad.getCurrentAd()?.let {
                    AdReporter.reportShow(it)
                    AdReporter.reportRevenue(it)
                }
            }

            override fun onAdTimeOver(adobj: Adobj?) {
                ad.listener?.onAdTimeOver()
            }

            override fun onClose(adobj: Adobj?) {
                ad.listener?.onClosed()
            }

            override fun onAdTick(tick: Int) {
            }

            override fun onShowFail(adobj: Adobj?) {
                ad.listener?.onShowFail()
            }

            override fun onVideoPlayFinish(adobj: Adobj?) {
                ad.listener?.onVideoPlayFinish()
            }

            override fun onEarnedReward(adobj: Adobj?) {
                ad.listener?.onRewarded()
            }
        }

        Logger.logDebugTagged(
            "AdController",
            "加载线上" + mAdPositionM.mVid + " 广告 开始加载.." + this

        );
        // The load starts only after the listener is assigned, so callbacks the SDK fires during
        // loadAd still reach this display.
        mAdPositionM.loadAd()

    }


}
