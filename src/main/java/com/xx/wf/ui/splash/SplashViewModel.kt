/*
 * Decides when the splash ends: every path, whether the ad is skipped, loaded, shown, closed or
 * fails, ends in observerBuy, whose countdown calls mListener.onSplashFinished. showAd picks
 * between loading and skipping based on isLoadAd. requestAd loads through AdController and shows
 * the ad only if the fragment is resumed. showAdId lives in the companion, so all instances share
 * it. recordSplashCount separately increments a persisted launch counter.
 */
package com.xx.wf.ui.splash

import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay
import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base64.Logger
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.utils.PreferenceUtils
import config.AdSwitchConfig
import kotlinx.coroutines.launch

class SplashViewModel : ViewModel() {

    interface SplashListener {
        fun onSplashFinished()
    }

    /**
     * The fragment sets this. While it is null, the countdown ends without any effect.
     */
    var mListener: SplashListener? = null

    companion object {
        private var showAdId: String? = ""
        fun setShowAdId(value: String?) {
            showAdId = value
        }
    }

    /**
     * The fragment sets this before calling showAd. It is read only there.
     */
    var isLoadAd = true
    private var mTimer: CountDownTimer? = null

    // Polls every 500 ms for up to 15 s and finishes the splash when the
    // ad-switch state allows it or the countdown is nearly over.
    fun observerBuy() {
        // onShow and onClosed both call this, and the null check stops a second timer from
        // starting while one exists.
        if (mTimer == null) {
            // A 15000 ms countdown with 500 ms ticks. Without VIP or purchase, the finish fires on
            // the first tick with at most 1000 ms left, about 14 s after start.
            mTimer = object : CountDownTimer(15 * 1000, 500L) {
                override fun onTick(millisUntilFinished: Long) {
                    Logger.logDebug("倒计时 ${millisUntilFinished} and ${millisUntilFinished / 101}")
                    if (AdSwitchConfig.isVip || (millisUntilFinished <= 1 * 1000) || AdSwitchConfig.isBought) {
                        // cancel stops later ticks, so onSplashFinished fires once. cancel does
                        // not call onFinish, so mTimer stays set and later observerBuy calls start
                        // no new timer.
                        mTimer?.cancel()
                        mListener?.onSplashFinished()
                    }
                }

                override fun onFinish() {
                    // Clearing the field lets a later observerBuy start a fresh countdown.
                    mTimer = null
                }
            }
            mTimer?.start()
        }
    }


    private fun requestAd(fragment: Fragment, adContainer: ViewGroup?) {
        // requireActivity throws if the fragment has been detached by the time the ad is requested
        // or loaded.
        val adPosition = AdPositionM.createSplash(fragment.requireActivity())
        AdController.getInstance().loadAd(adPosition, object : AdLoadListener() {
            override fun onAdLoaded(adDisplay: AdDisplay) {
                super.onAdLoaded(adDisplay)
                adDisplay.setAdListener(object : AdListener.Adapter() {
                    override fun onShow() {
                        super.onShow()
                        observerBuy()
                    }

                    override fun onClick() {
                        super.onClick()
                    }

                    override fun onClosed() {
                        super.onClosed()
                        observerBuy()
                    }
                })
                // The id of the loaded ad is kept in the shared companion field. It is null if
                // there is no current ad.
                setShowAdId(adDisplay.getCurrentAd()?.adId)
                // The ad is shown only while the fragment is resumed; otherwise the timer alone
                // finishes the splash, as after a failed load.
                if (fragment.isResumed) {
                    adDisplay.showAd(fragment.requireActivity(), adContainer)
                } else {
                    // When the fragment is not resumed, the ad is never shown and the countdown
                    // alone ends the splash.
                    observerBuy()
                }
            }

            override fun onAdFailed(errorCode: Int) {
                super.onAdFailed(errorCode)
                // A failed load falls back to the countdown, so the splash still finishes.
                observerBuy()
            }
        })
    }

    fun recordSplashCount() {
        // The read and the write run together in a coroutine that is cancelled if the ViewModel is
        // cleared first.
        viewModelScope.launch {
            PreferenceUtils.putInt(
                "KEY_SPLASH_COUNT", PreferenceUtils.getInt("KEY_SPLASH_COUNT", 0) + 1
            )
        }
    }

    @SuppressLint("CheckResult")
    fun showAd(fragment: Fragment, adContainer: ViewGroup? = null) {
        // When isLoadAd is false, no ad is requested and only the countdown runs.
        if (isLoadAd) {
            requestAd(fragment, adContainer)
        } else {
            observerBuy()
        }
    }
}
