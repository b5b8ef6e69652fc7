/*
 * Runs the network optimization screen. On view creation it binds views, starts a looping Lottie
 * animation, registers a Wi-Fi state receiver on the application context, and observes the view
 * model's viewState and task list. Each state that arrives is stored in mStatus, and each of the
 * five handled states either calls the next view model step or, on completion, slides the result
 * panel and the task list up. Back presses show an ad once complete and an exit dialog otherwise.
 * onDestroyView unregisters the receiver and ends any animators still running in animQueue.
 */
package com.xx.wf.ui.network_optimization

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.IntentArgs
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.network_optimization.vm.NetworkOptimizationViewModel
import app.analytics.EventLogger
import base64.Logger
import optimization.AdViewState
import optimization.CompleteViewState
import optimization.OptimizingNetworkNodesViewState
import optimization.AfterAdViewState
import optimization.OptimizationState
import optimization.ReduceWiFiSignalInterferenceViewState

class NetworkOptimizationFragment : BaseFragment() {
    /**
     * viewModels() scopes this view model to the fragment, so it is shared across view recreation
     * while the fragment lives.
     */
    private val networkOptimizationViewModel: NetworkOptimizationViewModel by viewModels()
    private var rvlist: RecyclerView? = null
    /**
     * Created in onViewCreated after the observers are attached; until then taskAdapter?.setData
     * does nothing.
     */
    var taskAdapter: TaskAdapter? = null
    private var mExitDialog: ExitDialog? = null
    private var lav_process: LottieAnimationView? = null
    private var ivBack: ImageView? = null
    private var rl_content_title: RelativeLayout? = null
    private var args: IntentArgs? = null
    /**
     * Filled only by completeAnim, so onDestroyView can end slide animations that are still
     * running.
     */
    private val animQueue: MutableList<ObjectAnimator> = mutableListOf()
    /**
     * Last state handled. doBackPressed reads it, and null (no state yet) takes the exit-dialog
     * branch.
     */
    private var mStatus: OptimizationState? = null
    private var rl_result: RelativeLayout? = null
    private var rlAd: RelativeLayout? = null
    private var tv_process_hint: TextView? = null
    /**
     * Wall-clock milliseconds of the latest start of the process animation.
     */
    private var lavProcessAnimationStartTime: Long = 0

    companion object {
        const val TAG = "NetworkOptimizationFragment"

        @JvmStatic
        fun newInstance(
            args: IntentArgs?
        ): NetworkOptimizationFragment {
            val fragment = NetworkOptimizationFragment()
            val bundle = Bundle()
            // The bundle is always attached, so arguments is never null here; a null args only
            // leaves the "args" key absent, and onViewCreated then reads null.
            if (args != null) {
                bundle.putParcelable("args", args)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                doBackPressed()
            }
        }
        // Passing the fragment as owner keeps the callback active only while the fragment is
        // started and removes it on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Attached only to the panel's animator, so the event fires once per slide.
     * ObjectAnimator.end() also triggers onAnimationEnd, so ending it in onDestroyView logs the
     * event too.
     */
    class AnimationEndListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            EventLogger.logEvent("inside_view", mutableMapOf("content_type" to "optimize"))
        }
        override fun onAnimationCancel(animation: Animator) {
        }
        override fun onAnimationRepeat(animation: Animator) {
        }
    }
    private fun completeAnim() {
        // Made visible before the delayed block, so a layout pass can run before the top positions
        // are read 100 ms later.
        rl_result?.visibility = View.VISIBLE
        rl_result?.postDelayed({
            val activity = activity
            // Guards against the activity having gone away during the delay.
            if (activity != null && !activity.isDestroyed) {
                lav_process?.visibility = View.INVISIBLE
                tv_process_hint?.visibility = View.INVISIBLE
                Logger.logDebugTagged(
                    TAG,
                    "rl_result.top.toFloat():${rl_result!!.top.toFloat()}  lav_process.top.toFloat():${lav_process!!.top.toFloat()}"
                )
                // Slides the panel up to where the animation sits, e.g. rl_result.top 900 and
                // lav_process.top 200 give -700.
                val toTranslationY = -(rl_result!!.top.toFloat() - lav_process!!.top.toFloat())
                val animatorRl = AnimatorUtils.translateVertically(
                    rl_result!!, 0f, toTranslationY, 1000, 0
                )
                animQueue.add(animatorRl)
                // The list moves 50 px less than the panel (-650 in the example), so it stays just
                // below it.
                val animatorRv = AnimatorUtils.translateVertically(
                    rvlist!!,
                    0f,
                    toTranslationY + 50,
                    1000,
                    0
                )
                animQueue.add(animatorRv)
                animatorRl.addListener(AnimationEndListener())
            }

        }, 100)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_network_optimization, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must use the same application context and receiver instance as the registration in
        // initData.
        MainApplication.getAppContext().unregisterReceiver(mWifiStateReceiver)
        // end() jumps each running animator to its final value instead of leaving views mid-slide.
        animQueue.forEach {
            if (it.isRunning) {
                it.end()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when newInstance received null args; initData then skips the push-only ad preload.
        args = arguments?.getParcelable<IntentArgs>("args")
        mExitDialog = ExitDialog.create(requireActivity())
        rvlist = view.findViewById(R.id.rvlist)
        rl_content_title = view.findViewById(R.id.title_tool)
        lav_process = view.findViewById(R.id.lav_process)
        ivBack = view.findViewById(R.id.ivBack)
        rl_result = view.findViewById(R.id.rl_result)
        rlAd = view.findViewById(R.id.rlAd)
        tv_process_hint = view.findViewById(R.id.tv_process_hint)

        // Order matters: initView sets the layout manager and starts the animation, initData
        // registers the receiver, and initVM attaches the observers before initStep triggers the
        // first state.
        setToolbarMargin(view)
        initView()
        initData()
        initVM()

        rvlist?.run {
            visibility = View.VISIBLE
            taskAdapter = TaskAdapter(requireActivity())
            adapter = taskAdapter
        }

        // Starts the state sequence. Each observed state then drives the next step through
        // handleViewState.
        networkOptimizationViewModel.initStep()

        EventLogger.logEvent("imp_view", mutableMapOf("content_type" to "optimize"))
    }

    private fun doBackPressed() {
        when (mStatus) {
            is CompleteViewState -> {
                // Once complete, back tries to show an ad instead of the exit dialog.
                networkOptimizationViewModel.tryShowAd(requireActivity())
            }
            else -> {
                mExitDialog?.let {
                    // Registered on each back press under the same key, which replaces any earlier
                    // listener for "ExitDialog".
                    childFragmentManager.setFragmentResultListener(
                        "ExitDialog",
                        this@NetworkOptimizationFragment
                    ) { requestKey, _ ->
                        if (requestKey == "ExitDialog") {
                            activity?.finish()
                        }
                    }

                    it.show(childFragmentManager)
                }
            }
        }
    }

    /**
     * Registered at field initialisation, before the fragment starts, as the Activity Result API
     * requires. Wi-Fi info is re-read on return whatever the result code.
     */
    private val setSystemWifi =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            networkOptimizationViewModel.getWifiConnectInfo()
        }

    private fun gotoSystemWifi() {
        // Opens the system Wi-Fi settings through the launcher above, so returning refreshes
        // connection info.
        val wifiSettingsIntent = Intent(Settings.ACTION_WIFI_SETTINGS);
        setSystemWifi.launch(wifiSettingsIntent)
    }

    /**
     * Adds logging, then delegates every callback to the WifiUtil base receiver.
     */
    inner class WifiStateReceiver : com.xx.wf.common.wifi.WifiUtil.WifiStateReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent returns before the superclass sees it.
            if (intent == null) {
                return
            }
            Logger.logErrorTagged(TAG, "onReceive action = ${intent.action}")
            super.onReceive(context, intent)
        }

        override fun onWifiConnectionChanged() {
            super.onWifiConnectionChanged()
        }

        override fun onWifiDisabled() {
            super.onWifiDisabled()
        }

        override fun onWifiEnabled() {
            Logger.logErrorTagged(TAG, "onWifiEnabled")
            super.onWifiEnabled()
        }
    }


    /**
     * One instance per fragment, so register and unregister act on the same object.
     */
    private val mWifiStateReceiver = WifiStateReceiver()
    private fun initData() {
        // A video ad is preloaded only when args marks a push launch.
        if (args?.isPush == true) {
            networkOptimizationViewModel.preloadVideoAd(requireActivity())
        }
        networkOptimizationViewModel.getWifiConnectInfo()
        val intentFilter: IntentFilter = com.xx.wf.common.wifi.WifiUtil.createStateIntentFilter()
        // Adds scan-result broadcasts to the state actions that WifiUtil's filter already covers.
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        MainApplication.getAppContext().registerReceiver(
            mWifiStateReceiver, intentFilter
        )
    }

    private fun initVM() {
        initFlow()
    }

    /**
     * Returns the same backing list typed as read-only, so callers see later additions.
     */
    fun getAnimQueue(): List<ObjectAnimator> = animQueue

    private fun handleViewState(viewState: OptimizationState) {
        mStatus = viewState
        when (viewState) {
            is OptimizingNetworkNodesViewState -> {
                Logger.logDebugTagged(TAG, "OptimizingNetworkNodesViewState")
                // Each step call is expected to post the next state, which comes back through this
                // method.
                networkOptimizationViewModel.optimizingNetworkNodes()
            }
            is ReduceWiFiSignalInterferenceViewState -> {
                Logger.logDebugTagged(TAG, "ReduceWiFiSignalInterferenceViewState")
                networkOptimizationViewModel.reduceWiFiSignalInterference()
            }

            is AdViewState -> {
                Logger.logDebugTagged(TAG, "AdViewState")
                networkOptimizationViewModel.loadNativeAd(requireActivity())
            }

            is AfterAdViewState -> {
                // Advances past the ad step without logging.
                networkOptimizationViewModel.doNextStep()
            }
            is CompleteViewState -> {
                Logger.logDebugTagged(TAG, "Other ViewState")
                // The only handled state that starts UI work here instead of a view model step.
                completeAnim()
            }

        }
    }

    private fun initFlow() {
        // The activity is the lifecycle owner, so these observers stay attached until the activity
        // is destroyed, not just the fragment view.
        networkOptimizationViewModel.viewState.observe(requireActivity()) {
            handleViewState(it)
            Logger.logDebugTagged(TAG, "viewState ${it::class.java}")
        }
        networkOptimizationViewModel.networkOptimizationTasks.observe(requireActivity()) {
            taskAdapter?.setData(it)
            Logger.logDebugTagged(TAG, "networkOptimizationTasks $it")
        }
    }

    private fun initView() {
        rvlist?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        lav_process?.run {
            // Loaded by asset file name and looped without end; completeAnim hides the view but
            // does not cancel the animation.
            setAnimation("anim_network_optimization_new.json")
            repeatMode = LottieDrawable.RESTART
            repeatCount = LottieDrawable.INFINITE
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Logger.logErrorTagged(TAG, "onAnimationStart")
                    // Fires on the first play and whenever playback restarts from the start.
                    lavProcessAnimationStartTime = System.currentTimeMillis()
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            playAnimation()
        }

        // The toolbar back arrow uses the same branching as system back.
        ivBack?.setOnClickListener {
            doBackPressed()
        }

    }


}
