/*
 * Runs a website speed test screen: a list of sites from the tool item's raw data is pinged
 * through the view model, and each result updates a list row and a circular progress value.
 * create() packs the tool item under "args" and optional intent args under "args1", and
 * onViewCreated reads them, binds the views, observes view states and then calls initWebsites.
 * handleViewState routes each state: a site list fills the adapter and starts pings, a single site
 * moves progress, an ad is added to the list, and the loading state finishes at 100% with a
 * closing animation. mStatus keeps the latest state so doBackPressed can choose between trying an
 * ad and showing the exit dialog.
 */
package com.xx.wf.ui.network_speed.special

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventLogger
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.IntentArgs
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.main.toolbox.ToolboxItem
import com.xx.wf.ui.view.CircularProgressView

/**
 * 网络速度测试页
 */
class WebsiteSpeedTestFragment : BaseFragment() {

    companion object {
        const val TAG = "WebsiteSpeedTestFragment"

        /**
         * Delegates unchanged to create, so both factories build identical argument bundles.
         */
        @JvmStatic
        fun newInstance(
            item: ToolboxItem,
            args: IntentArgs?,
        ): WebsiteSpeedTestFragment {
            return create(item, args)
        }

        fun create(
            tool: ToolboxItem,
            intentArgs: IntentArgs?,
        ): WebsiteSpeedTestFragment {
            // The keys "args" and "args1" must match the ones read in onViewCreated; "args1" is
            // left out when intentArgs is null, so mArgs stays null and no video ad is requested.
            return WebsiteSpeedTestFragment().also {
                it.arguments = Bundle().apply {
                    putParcelable("args", tool)
                    intentArgs?.let {
                        putParcelable("args1", it)
                    }
                }
            }
        }
    }

    private var rvlist: RecyclerView? = null
    private var rl_content_title: RelativeLayout? = null
    private var ivBack: ImageView? = null
    private var website_unit: RelativeLayout? = null
    private var mSpeedProcess: CircularProgressView? = null
    private var mSpeedProcessTxt: TextView? = null
    private var mSpeedLayout: FrameLayout? = null
    private var mTitle: TextView? = null
    private var mReset: ImageView? = null
    private var mStatus: ViewState? = null
    private var mToolboxItem: ToolboxItem? = null
    private var mArgs: IntentArgs? = null
    private var mWebsiteSpeedTestFragmentListener: RestartListener? = null
    private var mTaskAdapter: TaskAdapter? = null
    private var mLayoutMgr: LinearLayoutManager? = null
    private var mExitDialog: ExitDialog? = null

    private val websiteSpeedTestViewModel: WebsiteSpeedTestViewModel by viewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only when the host activity implements RestartListener; otherwise
        // the reset button just logs its event.
        if (context is RestartListener) {
            mWebsiteSpeedTestFragmentListener = context
        }
        // The callback is enabled from creation and bound to this fragment's lifecycle, so system
        // back goes to doBackPressed instead of the default pop or finish.
        requireActivity().onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    doBackPressed()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_website_speed, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends running animators so their update listeners stop resizing and fading views that
        // belong to the destroyed view hierarchy.
        animQueue.forEach {
            if (it.isRunning) {
                it.end()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mArgs = arguments?.getParcelable("args1")
        mExitDialog = ExitDialog.create(requireActivity())
        mSpeedProcess = view.findViewById(R.id.website_speed_process)
        rvlist = view.findViewById(R.id.rvlist)
        rl_content_title = view.findViewById(R.id.rl_content_title)
        ivBack = view.findViewById(R.id.ivBack)
        website_unit = view.findViewById(R.id.website_unit)
        mSpeedProcessTxt = view.findViewById(R.id.website_process_txt)
        mSpeedLayout = view.findViewById(R.id.website_speed)
        mReset = view.findViewById(R.id.website_reset)
        mTitle = view.findViewById(R.id.speedtest_title)
        // initStatusBar dereferences rl_content_title with !! and casts its params to
        // FrameLayout.LayoutParams, so it must run after the lookup above and needs that parent
        // type.
        initStatusBar()
        initView()
        // Without an "args" item nothing is observed and no test starts; the title keeps whatever
        // the layout sets.
        arguments?.getParcelable<ToolboxItem>("args")?.let {
            mToolboxItem = it
            mTitle?.let { txt ->
                val title = resources.getString(it.title).replace("\n", " ")
                txt.setText(title)
            }
            // The observer is bound to the activity's lifecycle, not the view's, and only states
            // whose consume() result is non-null are handled.
            websiteSpeedTestViewModel.viewState.observe(requireActivity()) {
                it.consume()?.let { vs ->
                    handleViewState(vs)
                }
            }
            websiteSpeedTestViewModel.initWebsites(it.raw)

            mArgs?.let {
                // The video ad is requested only for launches flagged as push; the native ad below
                // is requested on every launch that has an item.
                if (it.isPush) {
                    websiteSpeedTestViewModel.loadVideoAd(requireActivity())
                }
            }
            websiteSpeedTestViewModel.loadNativeAd(requireActivity())
        }
    }

    private fun initStatusBar() {
        // getIdentifier yields 0 when the dimension is unknown and the elvis gives -1 without an
        // activity; both fail the > 0 check and fall back to 60 pixels.
        val resourceId: Int =
            activity?.resources?.getIdentifier("status_bar_height", "dimen", "android") ?: -1
        val height = if (resourceId > 0) {
            activity?.resources?.getDimensionPixelSize(resourceId) ?: 60
        } else {
            60
        }
        val lp = rl_content_title!!.layoutParams as FrameLayout.LayoutParams
        lp.topMargin = height
        rl_content_title!!.layoutParams = lp
    }

    private fun initView() {
        // This local shadows the field; it is copied into the field so handleViewState can scroll
        // the list later.
        val mLayoutMgr = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mLayoutMgr.isAutoMeasureEnabled = true
        this.mLayoutMgr = mLayoutMgr
        rvlist?.apply {
            layoutManager = mLayoutMgr
            visibility = View.VISIBLE
            mTaskAdapter = TaskAdapter(requireActivity())
            adapter = mTaskAdapter
        }
        ivBack?.setOnClickListener { doBackPressed() }
        mReset?.setOnClickListener {
            mToolboxItem?.let {
                EventLogger.logEvent("result_click", mutableMapOf(
                    "content_id" to it.analyticsId
                ))
            }
            mWebsiteSpeedTestFragmentListener?.onRestartTest()
        }
    }

    private fun doBackPressed() {
        val vs = mStatus
        if (vs != null && vs is LoadingState) {
            websiteSpeedTestViewModel.tryShowAd(requireActivity())
        } else {
            mExitDialog?.let {
                // The listener is registered before each show, and any result posted under
                // "ExitDialog" finishes the host activity.
                childFragmentManager.setFragmentResultListener("ExitDialog", this) { requestKey, _ ->
                    if ("ExitDialog" == requestKey) {
                        activity?.finish()
                    }
                }
                it.show(childFragmentManager)
            }
        }
    }

    /**
     * Every completion animator is recorded here so onDestroyView can end the ones still running.
     */
    private val animQueue = arrayListOf<ObjectAnimator>()

    private fun handleViewState(vs: ViewState) {
        mStatus = vs
        if (vs is WebsitesState) {
            Logger.logDebugTagged(TAG, "OptimizingNetworkNodesViewState")
            mTaskAdapter?.setData(vs.websites)
            websiteSpeedTestViewModel.startPing(vs.websites)
        } else if (vs is WebsiteState) {
            mTaskAdapter?.let { t ->
                val pos = t.getCurrPosition(vs.website)
                t.notifyItemChanged(pos)
                val total = t.itemCount
                if (total > 0) {
                    updateProgress((pos.toFloat() / total) * 100f)
                }
                mLayoutMgr?.let {
                    // Scrolls only when the updated row is not already the last visible one.
                    if (pos != it.findLastVisibleItemPosition()) {
                        it.scrollToPosition(pos)
                    }
                }
            }
        } else if (vs is AdState) {
            mTaskAdapter?.addAdData(vs.ad)
        } else if (vs is LoadingState) {
            Logger.logDebugTagged(TAG, "Other ViewState")
            updateProgress(100f)
            completeAnim()
        }
    }

    private fun updateProgress(process: Float) {
        // The label drops the fraction, so 66.7 shows as "66", while the ring animates to the
        // exact value over 300 ms.
        mSpeedProcessTxt?.text = process.toInt().toString()
        mSpeedProcess?.setProgress(process, true, 300)
    }

    @SuppressLint("SetTextI18n")
    private fun completeAnim() {
        // Runs 200 ms later and exits if the activity is gone, because the layout positions read
        // below need a live, laid-out view.
        website_unit?.postDelayed({
            if (activity == null || activity?.isDestroyed == true) {
                return@postDelayed
            }
            val start =
                website_unit!!.top.toFloat()
            // end is the title's bottom minus the unit's top, e.g. top 800 and title bottom 200
            // give -600, moving the unit up until it sits just below the title.
            val end =
                -(start - (rl_content_title?.bottom?.toFloat() ?: 0f))
            AnimatorUtils.translateVertically(
                website_unit!!, 0f, end, 1000L, 0
            ).also {
                animQueue.add(it)
                val old = website_unit?.height
                it.addUpdateListener {
                    mReset?.visibility = View.VISIBLE
                    // The reset button fades in as the fraction of distance covered goes from 0 to
                    // 1; the speed layout starts at 0.7 alpha and hits 0 at 70% of the distance.
                    mReset?.alpha =
                        Math.abs((it.animatedValue as Float) / (end))
                    mSpeedLayout?.alpha =
                        1f - Math.abs((it.animatedValue as Float) / (end) + 0.3f)
                    website_unit?.let { line->
                        Logger.logDebugTagged(TAG, "rvlist height0 ${line.height}")
                        val params = line.layoutParams
                        // Height grows by the distance moved, e.g. 400 + 600 = 1000 at the end, so
                        // the bottom edge stays put while the top slides up; old is captured
                        // before any frame runs.
                        params.height =
                            old!! + Math.abs(it.animatedValue as Float).toInt()
                        line.requestLayout()
                    }
                }
            }
        }, 200)

        // This event is logged at once, not after the 200 ms delay, and only when a tool item was
        // supplied.
        mToolboxItem?.let {
            EventLogger.logEvent("inside_view", mutableMapOf(
                "content_type" to it.analyticsId
            ))
        }
    }

    /**
     * The host activity implements this to restart the test when the reset button is tapped.
     */
    interface RestartListener {
        fun onRestartTest()
    }
}
