/*
 * Debug screen that shows a four-column grid of test buttons and a scrolling list of log lines.
 * Each DebugItem in btnList pairs a label with an ItemClickListener, and the grid adapter binds
 * that label and calls the item's click with this activity. Log lines come from the view model:
 * its uiState flow is collected while the activity is started, each emission replaces logLines,
 * and the log adapter redraws from that field. Each edit in the search box sends the full current
 * text to the view model.
 */
package com.xx.wf.ui.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.TrafficStats
import android.text.Editable
import android.text.TextWatcher
import android.text.format.Formatter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import androidx.recyclerview.widget.RecyclerView.State
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import app.analytics.EventLogger

import support.ConfigResolver
import base64.Logger.logDebug
import base64.Logger.logDebugTagged

import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BasePrivacyActivity
import com.xx.wf.ads.controller.AdController
import com.xx.wf.application.MainApplication
import com.xx.wf.common.notify.NotifyHelper
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.home.dialog.ExchangeDiamondsForGoldcoinsDoneDialog

import config.AdSwitchConfig
import ads.AdDisplay
import adlistener.AdLoadListener
import sign.SignInDay
import sign.SignSource

class DebugActivity: BasePrivacyActivity() {
    companion object {
        private const val TAG = "DebugActivity"
        /**
         * Public entry point, kept static for Java callers; it delegates to newInstance, which
         * logs and starts the screen with a plain explicit intent, so it joins the caller's task.
         */
        @JvmStatic
        fun start(activity: Activity){
            newInstance(activity)
        }
        private fun newInstance(activity: Activity) {
            logDebugTagged(TAG, " newInstance ")
            activity.startActivity(
                Intent(activity, DebugActivity::class.java)
            )
        }
    }

    /**
     * Created lazily on first access and scoped to this activity, so the same instance survives
     * configuration changes.
     */
    private val viewModel: DebugViewModel by viewModels()

    /**
     * These views are assigned in initView; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSearchEdit:EditText
    lateinit var mLogRv:RecyclerView
    private lateinit var mTvToast:TextView
    lateinit var mSplashContainer: FrameLayout
    lateinit var mRv: RecyclerView

    override fun getLayoutId(): Int = R.layout.activity_debug

    override fun initView() {
        super.initView()
        // TrafficStats totals count every byte sent or received since device boot, not just this
        // app's traffic, and formatFileSize turns them into readable units.
        val rxTotal = Formatter.formatFileSize(this, TrafficStats.getTotalRxBytes())
        logDebug("流量总消耗：" +
                "上行：${Formatter.formatFileSize(this, TrafficStats.getTotalTxBytes())} " +
                "下行 :$rxTotal")
        mSearchEdit = findViewById(R.id.search_edit)
        // The watcher is a property, so it already exists by the time initView runs after
        // construction.
        mSearchEdit.addTextChangedListener(watcher)
        mLogRv = findViewById(R.id.nsv)
        // Must run after mLogRv is assigned, because setupLogRv reads the lateinit field.
        setupLogRv()
        mTvToast = findViewById(R.id.tv_toast)
        mSplashContainer = findViewById(R.id.splash_container)
        mRv = findViewById(R.id.debug_rc)
        setupBtnRv()

        // launchWhenStarted pauses the collector whenever the activity drops below STARTED and
        // cancels it on destroy, so the log list is updated only while the screen is visible.
        lifecycleScope.launchWhenStarted {
            collectUiState()
        }
        viewModel.handleAction()

        // A new SignInDay stamped with the current time is submitted each time the screen's views
        // are set up.
        SignSource.submit(SignInDay().apply { timestamp = System.currentTimeMillis() })
    }

    /**
     * Shared between the flow collector, which replaces the whole list, and the log adapter, which
     * reads its size and entries.
     */
    var logLines = listOf<String>()
    private suspend fun collectUiState(){
        viewModel.uiState.collect {
            logLines = it
            // The list is swapped wholesale with no diff, so the adapter is told to redraw
            // everything; the safe call skips the refresh if no adapter is set.
            mLogRv.adapter?.notifyDataSetChanged()
        }
    }

    private fun setupBtnRv() {
        mRv.let {
            // Four buttons per row; the button list never changes size, which is why the
            // fixed-size hint is set.
            it.layoutManager = GridLayoutManager(this, 4)
            it.setHasFixedSize(true)
            it.addItemDecoration(object : ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: State
                ) {
                    // Offsets are raw pixels, not dp: 1 px on the left, top and right, and 10 px
                    // below each button.
                    outRect.set(
                        1,
                        1, 1, 10
                    )
                }
            })
            it.adapter = object : Adapter<ViewHolder>() {
                override fun getItemCount(): Int = btnList.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val textView = TextView(this@DebugActivity).apply {
                        // The height is in pixels, so buttons look shorter on denser screens.
                        minHeight = 200
                        textSize = 12f
                        setTextColor(resources.getColor(android.R.color.white))
                        setBackgroundColor(resources.getColor(R.color.common_1F1F26_color))
                        gravity = Gravity.CENTER
                    }
                    return DebugViewHolder(textView)
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    (holder as DebugViewHolder).bind(btnList[position])
                    // The listener captures the position at bind time; this holds because btnList
                    // is a read-only list that never changes.
                    holder.itemView.setOnClickListener {
                        btnList[position].click(this@DebugActivity)
                    }
                }

                // The safe cast means a view that is not a TextView is left without a label rather
                // than causing a crash.
                inner class DebugViewHolder(val textView: View) : ViewHolder(textView) {
                    fun bind(item: DebugItem) {
                        (textView as? TextView)?.let {
                            it.text = item.label
                        }
                    }
                }
            }
        }
    }

    private fun setupLogRv() {
        mLogRv.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = object : Adapter<ViewHolder>() {
                // Reads the current snapshot of logLines, so the count follows the latest emission
                // once notifyDataSetChanged runs.
                override fun getItemCount(): Int = logLines.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val textView = TextView(this@DebugActivity).apply {
                        textSize = 12f
                        setTextColor(resources.getColor(android.R.color.white))
                        setBackgroundColor(resources.getColor(R.color.common_1F1F26_color))
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    }
                    return LogViewHolder(textView)
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    (holder as LogViewHolder).bind(logLines[position])
                }

                inner class LogViewHolder(val textView: View) : ViewHolder(textView) {
                    fun bind(item: String) {
                        (textView as? TextView)?.let {
                            it.text = item
                        }
                    }
                }
            }
        }
    }

    /**
     * Built during construction, before initView; the click bodies use resources, mTvToast and
     * supportFragmentManager only when they run, by which point the views are assigned.
     */
    val btnList = listOf(
        DebugItem(
            label = "admob test tool",
            action = object : AdMobTestAction() {}
        ),
        DebugItem(
            label = "applovin test tool",
            action = object : AppLovinDebugAction() {}
        ),
        DebugItem(
            label = "test 金币",
            action = object : CoinsExchangeTipAction() {}
        ),
        DebugItem(
            label = "notify 通知",
            action = object :ItemClickListener{
                override fun onClick(context: Context) {
                    try {
                        val resIds = NotifyHelper.getResIds()
                        // Used both as the default stored index and as the wrap point; if there
                        // are no templates, pos becomes 0 and resIds[0] throws, which the catch
                        // below swallows.
                        val maxCount = resIds.size
                        // Cycles through the notification templates, starting over after the last one
                        var pos = PreferenceUtils.getInt(
                            "KEY_NOTIFY_NUMBER", maxCount
                        )
                        // Example with 10 templates: on first use the missing key yields 10, which
                        // wraps to 0; after pos 9 is shown, 10 is stored and the next click shows
                        // pos 0 again. A stored value above maxCount is not wrapped, so the
                        // indexing below throws and nothing is shown.
                        if (pos == maxCount) {
                            pos = 0
                        }
                        // Each template array holds the title at index 0, the description at 1,
                        // the small icon at 2 and the big icon at 3; missing icons fall back to
                        // the defaults given.
                        val ta = resources.obtainTypedArray(resIds[pos])
                        val title = ta.getString(0)
                        val desc = ta.getString(1)
                        var smallIconRes = ta.getResourceId(2, R.drawable.notify_small_0)
                        var bigIconRes = ta.getResourceId(3, R.drawable.notify_big_0)
                        // The action string is chosen by template index, for example pos 3 gives
                        // "key_action_shouru#12" and pos 2 falls through to the else branch.
                        val action = when (pos) {
                            1, 3, 5 -> "key_action_shouru#12"
                            7 -> "key_action_laohuji#13"
                            8 -> "key_action_zhuanpan#14"
                            9 -> "key_action_manghe#15"
                            else -> "key_action_wangzhuan#11"
                        }

                        EventLogger.logEvent("notification_view","massage${pos}")

                        // The target activity is given as a class-name string, and the builder
                        // gets the application context rather than this activity.
                        val notification = NotifyHelper.BuilderSysNotification(
                            MainApplication.app,
                            "com.xx.wf.ui.MainActivity",
                            small = R.drawable.notify_small_0,
                            big = smallIconRes,
                            image = bigIconRes,
                            action = action
                        )
                        // If the template lacks a title or description, !! throws before the
                        // counter update below runs, so the same index is tried again on the next
                        // click.
                        notification.setTitle(title!!)
                            .setDesc(desc!!)
                            .setAction(action)
                            .setData(pos.toString())
                            .schedule()
                        // The typed array is recycled only after all four values have been read
                        // from it.
                        ta.recycle()
                        // Storing pos + 1 moves the rotation on; the wrap back to 0 happens on the
                        // next read.
                        PreferenceUtils.putInt("KEY_NOTIFY_NUMBER", pos + 1)
                    } catch (_: Exception) {
                    }

                }
            }
        ),
        DebugItem(
            label = "测试加载广告681c70068431679e",
            action = object :ItemClickListener{
                override fun onClick(context: Context) {
                    // ConfigResolver.resolve turns this fixed string into the config used to build
                    // the ad position.
                    val config = ConfigResolver.resolve("W3siaWQiOiI2ODFjNzAwNjg0MzE2NzllIiwicGxhY2VtZW50IjoiIiwic291cmNlIjo3Miwic3R5bGUiOjR9XQ==")
                    // Only onAdLoaded is overridden, so load failures get just the base listener's
                    // handling; a loaded ad is shown on this activity straight away.
                    AdController.getInstance().loadAd(AdPositionM(context, config).apply { mVid = "VIDEO" }, object : AdLoadListener() {
                        override fun onAdLoaded(ad: AdDisplay) {
                            super.onAdLoaded(ad)
                            logDebugTagged("debug ad", "广告记载成功 $ad")
                            ad.showAd(this@DebugActivity)
                        }
                    })
                }
            }
        ),
        DebugItem(
            label = "是否是买量用户",
            action = object :ItemClickListener{
                override fun onClick(context: Context) {
                    // Writes the attribution and ad-switch flags into the on-screen text view
                    // instead of a system toast, so they stay visible until replaced.
                    mTvToast.text =
                        "afInited=${AdSwitchConfig.getAfInited()}"+
                                " status=${AdSwitchConfig.getStatus()}"+
                                " 买量=${AdSwitchConfig.getPurchase()}"+
                                " camp=${AdSwitchConfig.getCamp()}"+
                                " mediaS=${AdSwitchConfig.getMediaSource()}"
                }
            }
        ),
        DebugItem(
            label = "兑换弹窗",
            action = object : ItemClickListener{
                override fun onClick(context: Context) {
                    // The dialog is shown through this activity's fragment manager with the value
                    // 100; its dismiss listener is empty, so closing it has no further effect.
                    ExchangeDiamondsForGoldcoinsDoneDialog.show(
                        supportFragmentManager, 100
                    ).setOnDismissListener {
                    }
                }

            }
        )
    )


    /**
     * All setup happens in initView, so this hook and initEvent below are left empty.
     */
    override fun initData() {
    }

    override fun initEvent() {
    }

    /**
     * Only afterTextChanged does any work, so the view model receives the final text of each edit.
     */
    private val watcher= object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            // Reads the whole field instead of the changed range, so each keystroke sends the full
            // current query.
            viewModel.handleSearchAction(mSearchEdit.text.toString())
        }
    }

    /**
     * Agreeing to the privacy terms has no effect on this screen.
     */
    override fun onAgreePrivacy() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
