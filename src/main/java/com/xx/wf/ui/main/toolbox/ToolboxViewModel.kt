/*
 * Builds the fixed list of toolbox entries off the main thread and publishes the result as a
 * one-time event. getToolboxItems creates each ToolboxItem, restores its state from preferences
 * under the item's key, and sets its analytics id and raw resource. The finished list goes out in
 * a single emission from the io scheduler to the main thread. There it is wrapped in ToolboxUpdate
 * and posted to funNavViewState, and a failure posts FunNavError instead. Observers see a result
 * only after getToolboxItems has been called.
 */
package com.xx.wf.ui.main.toolbox

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.wifispeed.check.R
import com.xx.wf.common.setValueOnMain
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.common.utils.PreferenceUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 首页加载图标逻辑处理
 */
class ToolboxViewModel(private val context: Application) : AndroidViewModel(context) {
    companion object {
        const val TAG = "ToolboxViewModel"
    }

    /**
     * Holds the latest load outcome, either ToolboxUpdate with the item list or FunNavError. Each
     * load wraps its outcome in a fresh OneTimeEvent.
     */
    val funNavViewState = MutableLiveData<OneTimeEvent<FunNavState>>()

    /**
     * 加载工具箱中的item
     */
    @SuppressLint("CheckResult")
    fun getToolboxItems() {
        // Each call rebuilds all items and rereads each state from preferences, so the list
        // reflects the latest markUsed and markUnlocked writes.
        Observable.create<ArrayList<ToolboxItem>> { emitter ->
            val funItems = arrayListOf<ToolboxItem>()
            /** 附近网速*/
            ToolboxItem(
                "fun_nearby", R.string.main_network_nearby,
                R.drawable.icon_fun_nearby
            )
                .apply {
                    // Restores the bits that markUsed and markUnlocked write under the same key,
                    // and falls back to 0 when nothing is stored. For example, after both marks
                    // the stored value is 3, so isActiveState is true. Renaming a key loses the
                    // saved state for that entry.
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "nearby"
                    // The first five entries use 0 as raw, while the speedtest entries below point
                    // at a website resource.
                    raw = 0
                }
                .let { funItems.add(it) }

            /** 网络优化*/
            ToolboxItem(
                "fun_optimization", R.string.main_network_optimization,
                R.drawable.icon_fun_optimization
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "optimize"
                    raw = 0
                }
                .let { funItems.add(it) }

            /** WiFi分享*/
            ToolboxItem(
                "fun_share_wifi", R.string.main_share,
                R.drawable.icon_fun_share
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "qrcode"
                    raw = 0
                }
                .let { funItems.add(it) }

            /** 检测*/
            ToolboxItem(
                "fun_detector", R.string.main_network_rub,
                R.drawable.icon_fun_detection
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "detector"
                    raw = 0
                }
                .let { funItems.add(it) }

            /** 网络安全*/
            ToolboxItem(
                "fun_security", R.string.fun_network_security,
                R.drawable.icon_fun_security
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "diagnosis"
                    raw = 0
                }
                .let { funItems.add(it) }

            // These values repeat the constructor defaults for analyticsId and raw, but they are set
            // explicitly to match the other entries.
            ToolboxItem(
                "fun_speedtest_game", R.string.fun_speedtest_game,
                R.drawable.icon_speedtest_game
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "game"
                    raw = R.raw.website_game
                }
                .let { funItems.add(it) }
            // The remaining speedtest entries follow the same pattern, each with its own analytics
            // id and website resource. The order of the adds here is the order of the emitted
            // list.
            ToolboxItem(
                "fun_speedtest_video", R.string.fun_speedtest_video,
                R.drawable.icon_speedtest_video
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "video"
                    raw = R.raw.website_video
                }
                .let { funItems.add(it) }
            ToolboxItem(
                "fun_speedtest_social", R.string.fun_speedtest_social,
                R.drawable.icon_speedtest_social
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "social"
                    raw = R.raw.website_chat
                }
                .let { funItems.add(it) }
            ToolboxItem(
                "fun_speedtest_live", R.string.fun_speedtest_live,
                R.drawable.icon_speedtest_live
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "live"
                    raw = R.raw.website_live
                }
                .let { funItems.add(it) }
            ToolboxItem(
                "fun_speedtest_shop", R.string.fun_speedtest_shop,
                R.drawable.icon_speedtest_shop
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "shopping"
                    raw = R.raw.website_shop
                }
                .let { funItems.add(it) }
            ToolboxItem(
                "fun_speedtest_search", R.string.fun_speedtest_search,
                R.drawable.icon_speedtest_search
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "search"
                    raw = R.raw.website_search
                }
                .let { funItems.add(it) }
            ToolboxItem(
                "fun_speedtest_news", R.string.fun_speedtest_news,
                R.drawable.icon_speedtest_news
            )
                .apply {
                    state = PreferenceUtils.getInt(key, 0)
                    analyticsId = "news"
                    raw = R.raw.website_news
                }
                .let { funItems.add(it) }
            // The whole list goes out in one onNext. Building runs on the io scheduler, and
            // observeOn delivers the result on the main thread.
            emitter.onNext(funItems)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // On success the emitted list is wrapped in ToolboxUpdate and posted through
                    // setValueOnMain.
                    funNavViewState.setValueOnMain(
                        OneTimeEvent(ToolboxUpdate(it))
                    )
                },
                {
                    // Any exception thrown while building the list, such as one from a preference
                    // read, ends up here. It is reported as FunNavError, and no partial list is
                    // posted, because onNext runs only after every entry is added.
                    funNavViewState.setValueOnMain(
                        OneTimeEvent(FunNavError)

                    )
                },
                {
                }
            )
    }
}
