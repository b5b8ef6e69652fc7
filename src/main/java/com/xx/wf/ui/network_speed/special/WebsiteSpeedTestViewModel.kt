/*
 * Drives the speed-test screen by posting one-time ViewState events to viewState. initWebsites
 * loads the task list on an io thread and posts WebsitesState. startPing then pings those tasks
 * one by one on an io thread, posting WebsiteState before and after each one, and LoadingState at
 * the end. loadNativeAd posts an AdState that wraps an ad row task once the ad loads.
 */
package com.xx.wf.ui.network_speed.special

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import androidx.annotation.RawRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import adlistener.AdLoadListener
import ads.AdDisplay
import base64.Logger
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.network_speed.special.WebsitePingTask.PingState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import ping.PingNet

class WebsiteSpeedTestViewModel(private val context: Application) :
    AndroidViewModel(context) {
    /**
     * Each event is wrapped in OneTimeEvent before it is posted.
     */
    internal val viewState = MutableLiveData<OneTimeEvent<ViewState>>()
    private var mCacheAd: AdDisplay? = null
    val adController = AdController.getInstance()

    @SuppressLint("CheckResult")
    fun initWebsites(@RawRes res: Int) {
        // If the loader returns null, nothing is emitted and no state is posted. This stream never
        // calls onComplete.
        Observable.create<ArrayList<WebsitePingTask>> { emitter ->
            val websites = WebsiteLoader.loadWebsites(context, res)
            websites?.let { emitter.onNext(it) }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<ArrayList<WebsitePingTask>> { websites ->
                    viewState.setValueOnMain(OneTimeEvent(WebsitesState(websites)))
                }, ErrorConsumer.ERROR_HANDLER, {})
    }

    fun loadNativeAd(context: Activity) {
        // On failure only the super call runs, so no AdState is posted.
        AdController.getInstance().loadAd(AdPositionM.createNative(context), object : AdLoadListener() {
            override fun onAdFailed(code: Int) {
                super.onAdFailed(code)
            }

            override fun onAdLoaded(ad: AdDisplay) {
                super.onAdLoaded(ad)
                viewState.setValueOnMain(
                    OneTimeEvent(
                        AdState(
                            WebsitePingTask(
                                -1,
                                "ad",
                                -1,
                                PingState.DONE,
                                0F,
                                1,
                                ad
                            )
                        )
                    )
                )
            }

        })
    }

    fun loadVideoAd(activity: Activity) {
        // Only the preference is written here; no video ad is loaded.
        PreferenceUtils.putBoolean("first_optimization", false)
    }

    @SuppressLint("CheckResult")
    fun startPing(data: ArrayList<WebsitePingTask>) {
        // Each task posts PING before it is pinged and DONE after. LoadingState is posted only in
        // the completion callback. All of them are posted from the worker through setValueOnMain,
        // so the main thread gets them in the worker's order.
        Observable.fromIterable(data)
            .doOnNext {
                Logger.logDebug("rxjava test doOnNext " + Thread.currentThread())
                // The caller's task objects are changed in place, so the list the adapter holds
                // sees the new state and ping.
                viewState.setValueOnMain(OneTimeEvent(WebsiteState(it.apply {
                    this.state = PingState.PING
                })))
            }
            .map(PingMapper.PING_MAPPER)
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<WebsitePingTask> {
                viewState.setValueOnMain(OneTimeEvent(WebsiteState(it.apply {
                    this.state = PingState.DONE
                })))
                Logger.logDebug("rxjava test subscribe " + Thread.currentThread() + " " + data.indexOf(it))
            }, ErrorConsumer.ERROR_HANDLER, {
                // This runs only after every task has emitted its DONE event.
                viewState.setValueOnMain(OneTimeEvent(LoadingState))
            })
    }

    fun tryShowAd(activity: Activity) {
        // The activity is finished unless it is already destroyed; no ad is shown here.
        if (!activity.isDestroyed) {
            activity.finish()
        }
    }

    private class ErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // Errors are ignored
        }

        companion object {
            val ERROR_HANDLER = ErrorConsumer()
        }
    }

    private class PingMapper : Function<WebsitePingTask, WebsitePingTask> {
        @Throws(IOException::class)
        override fun apply(website: WebsitePingTask): WebsitePingTask {
            return pingTest(website)
        }

        companion object {
            val PING_MAPPER = PingMapper()
        }

        private fun pingTest(website: WebsitePingTask): WebsitePingTask {
            // A ping that throws counts as not reached, so the other sites are still pinged.
            val ping = try { PingNet.ping(website.url, 2) } catch (e: Exception) { null }
            // When the ping throws, ping is null and the stored value is 0, which the adapter
            // shows as dashes in white.
            website.ping = ping?.latency() ?: 0f
            Logger.logDebug("rxjava test map $ping")
            return website
        }
    }

    companion object {
        const val TAG = "NetworkOptimizationViewModel"
    }
}
