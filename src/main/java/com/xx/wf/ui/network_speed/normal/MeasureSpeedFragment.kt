/*
 * Runs a network speed test screen by drawing the one-shot view states that MeasureSpeedViewModel
 * emits. Three layouts are switched as the test moves on: the start layout, the loading layout
 * (ping, download and upload) and the end layout with results. resetView clears every result view,
 * shows the start layout and asks the view model to begin measuring and load its banner and native
 * ads. It runs once at creation and again on each retest. The state observer is attached in
 * onResume and removed in onPause, so states are drawn only while the fragment is resumed. The
 * system back press and the back and stop buttons all go through clickBack.
 */
package com.xx.wf.ui.network_speed.normal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.dialview.DialView
import com.dialview.NumberTextView
import com.tbruyelle.rxpermissions3.RxPermissions
import com.wifispeed.check.R
import com.xx.wf.IntentArgs
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.main.MainOpenView
import com.xx.wf.ui.main.UnitHelper
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_squatter.SquatterActivity
import app.analytics.EventLogger

class MeasureSpeedFragment : Fragment() {

    /**
     * The view model is scoped to this fragment, so it and its state stream survive configuration
     * changes but not removal of the fragment.
     */
    private val viewModel by viewModels<MeasureSpeedViewModel>()

    private var backView: ImageView? = null
    private var youhuaView: TextView? = null
    private var euuView: TextView? = null
    private var jiancheView: TextView? = null
    private var resetView: FrameLayout? = null

    private var startLayout: ConstraintLayout? = null
    private var loadingLayout: ConstraintLayout? = null
    private var endLayout: ConstraintLayout? = null
    private var rlNetworkDetail: ConstraintLayout? = null

    private var stopView: TextView? = null
    private var titleView: TextView? = null
    private var fromIpView: TextView? = null
    private var toIpView: TextView? = null

    private var uploadUnitView: TextView? = null
    private var downloadUnitView: TextView? = null

    private var delayView: TextView? = null
    private var jitterView: TextView? = null
    private var packetLossView: TextView? = null
    private var endArpDeviceView: TextView? = null
    private var endDelayView: TextView? = null
    private var endJitterView: TextView? = null
    private var endPacketLossView: TextView? = null
    private var levelTitleView: TextView? = null
    private var endDownloadView: TextView? = null
    private var endUploadView: TextView? = null
    private var eduView: TextView? = null

    private var dialView: DialView? = null
    private var uploadView: NumberTextView? = null
    private var downloadView: NumberTextView? = null

    private var ad_banner: NativeAdContainer? = null
    private var end_ad_native: NativeAdContainer? = null

    /**
     * This holds the last EndViewState. updateViewState sets it and resetView clears it. clickBack
     * reads it to choose between showing an ad and opening the exit dialog.
     */
    private var mViewStatus: ViewState? = null

    private var toolBar: ConstraintLayout? = null
    private var startDdView: ConstraintLayout? = null

    private var openView: MainOpenView? = null
    private var mExitDialog: ExitDialog? = null

    /**
     * consume() returning null means the event yields nothing, so it is skipped and a re-delivered
     * state is not drawn twice.
     */
    private val viewStateObserver = Observer<OneTimeEvent<ViewState>> {
        val viewState = it.consume() ?: return@Observer
        updateViewState(viewState)
    }

    /**
     * Once a result is showing, back asks the view model to try an ad. Before that, back opens the
     * exit dialog, and any result posted under the "ExitDialog" key finishes the activity.
     */
    private fun clickBack() {
        if (mViewStatus != null && mViewStatus is EndViewState) {
            viewModel.tryShowAd(requireActivity())
        } else {
            // This is registered with this fragment as the lifecycle owner. Registering again for
            // the same key replaces the earlier listener, so repeated back presses do not stack
            // finish calls.
            childFragmentManager.setFragmentResultListener("ExitDialog", this) { requestKey, result ->
                if (requestKey == "ExitDialog") {
                    activity?.finish()
                }
            }
            // mExitDialog is created in onViewCreated, so before that point this call does
            // nothing.
            mExitDialog?.show(childFragmentManager)
        }
    }

    private fun gotoOptimization() {
        activity?.let {
            NetworkOptimizationActivity.start(it, IntentArgs())
        }
    }

    private fun gotoSquatter() {
        activity?.let {
            SquatterActivity.start(it)
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is bound to the fragment's lifecycle, so it intercepts back only while the
        // fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    clickBack()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.fragment_measure_speed, container, false)

    override fun onPause() {
        super.onPause()
        // Removing the observer here means states posted while paused wait in the LiveData instead
        // of updating views that are not visible.
        viewModel.viewState.removeObserver(viewStateObserver)
    }

    override fun onResume() {
        super.onResume()
        // The observer is added only when the LiveData has no observer at all. On re-registration
        // LiveData delivers its latest value, so a state posted while paused is still drawn if its
        // event was not consumed.
        if (viewModel.viewState.hasObservers().not()) {
            viewModel.viewState.observe(viewLifecycleOwner, viewStateObserver)
        }
    }

    /**
     * 初始化view
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Args are optional. When they are absent, isloadAd keeps whatever value the view model
        // already had.
        val intentArgs = arguments?.getParcelable<IntentArgs>("args")
        intentArgs?.apply {
            viewModel.isloadAd = isPush
        }
        // The video ad is preloaded here so that loadVideoAd can use it when CompleteViewState
        // arrives.
        viewModel.preLoadVideoAd(requireActivity())
        // 初始化 退出弹窗
        mExitDialog = ExitDialog.create(requireActivity())

        backView = view.findViewById(R.id.backView)
        stopView = view.findViewById(R.id.stopView)
        youhuaView = view.findViewById(R.id.youhuaView)
        jiancheView = view.findViewById(R.id.jiancheView)
        resetView = view.findViewById(R.id.resetView)

        startLayout = view.findViewById(R.id.startLayout)
        loadingLayout = view.findViewById(R.id.loadingLayout)
        endLayout = view.findViewById(R.id.endLayout)

        openView = view.findViewById(R.id.openView)

        endArpDeviceView = view.findViewById(R.id.endArpDeviceView)
        delayView = view.findViewById(R.id.delayView)
        jitterView = view.findViewById(R.id.jitterView)
        packetLossView = view.findViewById(R.id.packetLossView)

        endDownloadView = view.findViewById(R.id.endDownloadView)
        endUploadView = view.findViewById(R.id.endUploadView)

        endDelayView = view.findViewById(R.id.endDelayView)
        endJitterView = view.findViewById(R.id.endJitterView)
        endPacketLossView = view.findViewById(R.id.endPacketLossView)
        eduView = view.findViewById(R.id.eduView)

        titleView = view.findViewById(R.id.titleView)
        dialView = view.findViewById(R.id.dialView)
        downloadUnitView = view.findViewById(R.id.downloadUnitView)
        uploadUnitView = view.findViewById(R.id.uploadUnitView)
        uploadView = view.findViewById(R.id.uploadView)
        downloadView = view.findViewById(R.id.downloadView)

        fromIpView = view.findViewById(R.id.fromIpView)
        toIpView = view.findViewById(R.id.toIpView)

        levelTitleView = view.findViewById(R.id.levelTitleView)

        ad_banner = view.findViewById(R.id.ad_banner)
        end_ad_native = view.findViewById(R.id.end_ad_native)

        toolBar = view.findViewById(R.id.toolBar)
        startDdView = view.findViewById(R.id.startDdView)
        euuView = view.findViewById(R.id.euuView)
        rlNetworkDetail = view.findViewById(R.id.rlNetworkDetail)

        // This must run after every findViewById above, because initView ends with resetView,
        // which writes to these views and starts the measurement.
        initView()
        val map = mutableMapOf<String, String>()
        map["content_type"] = "speedtest"
        EventLogger.logEvent("imp_view", map)
    }

    /**
     * This wires the click listeners and then calls resetView, so the first speed test starts as
     * soon as the view is created.
     */
    private fun initView() {
        backView?.setOnClickListener {
            clickBack()
        }
        stopView?.setOnClickListener {
            clickBack()
        }

        youhuaView?.setOnClickListener {
            val map = mutableMapOf<String, String>()
            map["content_id"] = "optimize"
            EventLogger.logEvent("speedtest_result_click", map)
            gotoOptimization()
        }

        jiancheView?.setOnClickListener {
            val map = mutableMapOf<String, String>()
            map["content_id"] = "detector"
            EventLogger.logEvent("speedtest_result_click", map)
            gotoSquatter()
        }
        resetView?.setOnClickListener {
            val map = mutableMapOf<String, String>()
            map["content_id"] = "retest"
            EventLogger.logEvent("speedtest_result_click", map)
            // A retest sets isloadAd to true before resetting, whatever value the args gave at
            // creation.
            viewModel.isloadAd = true
            resetView()
        }
        resetView()
    }

    /**
     * This requests fine location, which is needed to read Wi-Fi scan results. The Boolean grant
     * result goes to WifiScanConsumer and any error goes to ErrorConsumer. It returns early when
     * the fragment is not attached to an activity.
     */
    @SuppressLint("CheckResult")
    private fun showWifiInfo() {
        val activity = activity ?: return
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(
            WifiScanConsumer(activity),
            ErrorConsumer
        )
    }

    /**
     * Style 1 fills the top banner container and style 3 fills the native container in the result
     * layout. Any other style is ignored.
     */
    private fun updateAdViewState(state: AdState) {
        when (state.style) {
            1 -> {
                state.ad.showAd(requireActivity(), ad_banner)
            }

            3 -> {
                state.ad.showAd(requireActivity(), end_ad_native)
            }

            else -> {}
        }
    }

    /**
     * The same formatted string is shown as text and parsed for the dial, so toFloat throws if
     * formatSpeed ever returns something that is not a plain number.
     */
    private fun updateDownloadingViewState(state: DownloadingState) {
        val number = UnitHelper.formatSpeed(state.speed)
        downloadView?.setText(number)
        dialView?.setSpeed(number.toFloat())
    }

    /**
     * This draws the final result. It hides the stop button and the loading layout, copies delay,
     * jitter and loss into both the live and the result views, formats the two speeds and writes
     * the unit into both unit views. It then shows the end layout and opens the network detail
     * panel.
     */
    private fun updateEndViewState(viewState: EndViewState) {

        viewModel.loadNative(requireActivity())
        stopView?.visibility = View.INVISIBLE
        loadingLayout?.visibility = View.INVISIBLE
        titleView?.text = getString(R.string.result_title)

        with(viewState.speedResult) {
            delayView?.text = delay
            jitterView?.text = jitter
            packetLossView?.text = packageLoss

            endDownloadView?.text = UnitHelper.formatSpeed(download)
            endUploadView?.text = UnitHelper.formatSpeed(upload)

            endDelayView?.text = delay
            endJitterView?.text = jitter
            endPacketLossView?.text = packageLoss

            // levelTitle may be null, in which case no level is applied. When it is present,
            // levelTitleView must exist or the !! throws.
            levelTitle?.applyTo(levelTitleView!!)
        }
        eduView?.setText(viewState.speedUnit)
        euuView?.setText(viewState.speedUnit)

        endLayout?.visibility = View.VISIBLE
        // rlNetworkDetail!! throws if the layout has no rlNetworkDetail view.
        openView?.showDetail(rlNetworkDetail!!)
        val map = mutableMapOf<String, String>()
        map["content_type"] = "speedtest"
        EventLogger.logEvent("inside_view", map)
    }

    /**
     * ReadyViewState marks the switch from download to upload. The dial drops to 0, the download
     * spinner stops and the upload spinner starts.
     */
    private fun initUploadingViewState() {
        dialView?.setSpeed(0f)
        downloadView?.stopLoading()
        uploadView?.startLoading()
    }

    /**
     * This starts hiding the opening animation over startDdView. After a 10 ms delay posted on
     * openView, it swaps the start layout for the loading layout, sets the speed unit and dial
     * scale, and starts the download spinner.
     */
    private fun initDownloadingViewState(viewState: InitDownloadingViewState) {

        openView?.hideOpening(startDdView!!)

        openView?.postDelayed({
            // The whole swap is skipped when the start layout reference is null.
            startLayout ?: return@postDelayed
            startLayout?.visibility = View.GONE
            loadingLayout?.visibility = View.VISIBLE
            titleView?.text = ""

            dialView?.setUnit(
                viewState.speedUnit
            )
            downloadUnitView?.text = viewState.speedUnit
            uploadUnitView?.text = viewState.speedUnit
            dialView?.setScale(
                viewState.speedNumber
            )
            downloadView?.startLoading()
        }, 10)
    }

    /**
     * Every IdleViewState is treated as a failed test: a short toast is shown and the hosting
     * activity is closed.
     */
    private fun updateErrorViewState(state: IdleViewState) {
        Toast.makeText(
            context, resources.getText(R.string.speed_test_fail), Toast.LENGTH_SHORT
        ).show()
        activity?.finish()
    }

    private fun updateUploadingViewState(state: UploadingViewState) {
        val number = UnitHelper.formatSpeed(state.speed)
        uploadView?.text = number
        dialView?.setSpeed(number.toFloat())
    }

    /**
     * Ping fills only delay and jitter. Packet loss keeps its "-" placeholder until EndViewState
     * supplies it.
     */
    private fun updatePingViewState(state: PingState) {
        delayView?.text = state.speedResult.delay
        jitterView?.text = state.speedResult.jitter
    }

    /**
     * Shows the start layout with the network SSID as the title and the source and target IPs.
     */
    private fun updateStartViewState(state: StartViewState) {

        startLayout?.visibility = View.VISIBLE
        loadingLayout?.visibility = View.INVISIBLE
        endLayout?.visibility = View.INVISIBLE

        titleView?.text = state.ssid
        fromIpView?.text = state.fromIp
        toIpView?.text = state.toIp
    }

    /**
     * An EndViewState is stored before it is drawn, so clickBack switches to ad mode as soon as
     * the result appears.
     */
    private fun updateViewState(viewState: ViewState) {
        if (viewState is EndViewState) {
            mViewStatus = viewState
        }

        when (viewState) {
            is StartViewState -> {
                updateStartViewState(viewState)
            }

            is PingState -> {
                updatePingViewState(viewState)
            }

            is InitDownloadingViewState -> {
                initDownloadingViewState(viewState)
            }

            is DownloadingState -> {
                updateDownloadingViewState(viewState)
            }

            is ReadyViewState -> {
                initUploadingViewState()
            }

            is UploadingViewState -> {
                updateUploadingViewState(viewState)
            }

            is CompleteViewState -> {
                // CompleteViewState only starts the video ad load. The result screen itself is
                // drawn when EndViewState arrives.
                viewModel.loadVideoAd(requireActivity())
            }

            is EndViewState -> {
                updateEndViewState(viewState)
            }

            is IdleViewState -> {
                updateErrorViewState(viewState)
            }

            is ArpDeviceState -> {
                endArpDeviceView?.text = viewState.arpDevice
            }

            is AdState -> {
                updateAdViewState(viewState)
            }
        }
    }

    /**
     * This returns the screen to its pre-test look: every result shows "-", live speeds show "0.0"
     * and the dial shows 0. It clears mViewStatus so back opens the exit dialog again. The views
     * are cleared before startMeasuringTheSpeed, so the new run's states land on clean views.
     */
    private fun resetView() {
        delayView?.setText("-")
        jitterView?.setText("-")
        packetLossView?.setText("-")

        endDownloadView?.setText("-")
        endUploadView?.setText("-")

        endDelayView?.setText("-")
        endJitterView?.setText("-")
        endPacketLossView?.setText("-")
        eduView?.setText("-")

        downloadView?.setText("0.0")
        uploadView?.setText("0.0")

        mViewStatus = null

        dialView?.setSpeed(0f)
        startLayout?.visibility = View.VISIBLE
        stopView?.visibility = View.VISIBLE
        loadingLayout?.visibility = View.INVISIBLE
        endLayout?.visibility = View.INVISIBLE
        // toolBar!! and startDdView!! throw if the layout lacks either view.
        openView?.showOpening(toolBar!!, null, startDdView!!)

        openView?.setLoadingText(getString(R.string.tachometer_open_loading))

        viewModel.startMeasuringTheSpeed()
        viewModel.loadBanner(requireActivity())
        viewModel.preloadNative(requireActivity())
    }

    companion object {

        const val TAG = "MeasureSpeedFragment"

        @JvmStatic
        fun newInstance(args: IntentArgs?): MeasureSpeedFragment {
            return MeasureSpeedFragment().apply {
                arguments = Bundle().apply {
                    if (args != null) {
                        putParcelable("args", args)
                    }
                }
            }
        }
    }

}
