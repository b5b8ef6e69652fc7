/*
 * Drives a nearby-device scan screen. It binds its views, starts two Lottie animations, and shows
 * each client list from SquatterFragmentViewModel in a RecyclerView with a count. Once the view
 * model reports completed device details, it hands them to SquatterResultActivity. A
 * ResetDetectorEvent from EventBus, or Wi-Fi being re-enabled, puts the screen back into its
 * "checking" state. Losing Wi-Fi lays ExceptionFragment over the activity until Wi-Fi returns. The
 * subscription is registered in initStatus and must be removed again in onDestroyView, since
 * EventBus rejects a second registration of the same subscriber.
 */
package com.xx.wf.ui.network_squatter

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.wifispeed.check.R
import com.xx.wf.BaseWifiFragment
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.application.MainApplication
import com.xx.wf.common.asynctask.TaskScheduler
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.utils.clickWithTrigger
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.ui.exception.ExceptionFragment
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import com.xx.wf.ui.network_squatter.vm.SquatterFragmentViewModel
import app.analytics.EventLogger
import base64.Logger
import permissions.dispatcher.PermissionUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vendor.WifiClient
import wifi.device.ResetDetectorEvent

class SquatterFragment : BaseWifiFragment() {

    /**
     * Created in initView; until then it is null and the observers' setData calls are skipped.
     */
    var deviceAdapter: DeviceAdapter? = null

    private var exceptionFragment: ExceptionFragment? = null
    private var mExitDialog: ExitDialog? = null

    private var isAdLoad = false
    /**
     * Holds the latest list emitted by nowWifiResult, so the isDisplayInfos observer can resend
     * it; it stays empty until the first emission.
     */
    private var nowWifiResults: List<WifiClient> = mutableListOf()
    private var rv_devices: RecyclerView?=null

    companion object {
        const val TAG = "SquatterFragment"

        /**
         * Passes an empty argument Bundle, so nothing is read from the arguments.
         */
        @JvmStatic
        fun newInstance(): SquatterFragment {
            val fragment = SquatterFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * The listener is set before the dialog is shown so its result cannot be missed. Setting it
     * again on each press replaces the earlier listener for the same key. Before onViewCreated,
     * mExitDialog is null, so no dialog appears.
     */
    private fun doBackPressed() {
        childFragmentManager.setFragmentResultListener("ExitDialog", this) { requestKey, _ ->
            if (requestKey == "ExitDialog") {
                activity?.finish()
            }
        }
        mExitDialog?.show(childFragmentManager)
    }

    private var lav: LottieAnimationView? = null
    private var lav_scan: LottieAnimationView? = null

    private var ivBack: ImageView? = null
    private var tvTitle: TextView? = null

    private var squatter_ad_banner: NativeAdContainer? = null
    private var squatterResultFragment: SquatterResultFragment? = null
    private var first_check_time: TextView? = null
    private var tv_wifi_name: TextView? = null
    private var tv_device_num: TextView? = null
    /**
     * Loops the round-dot asset forever on the lav view; its listener only logs the start. Does
     * nothing if initView has not yet bound lav.
     */
    private fun initAnim() {

        lav?.let {
            it.setAnimation("anim_round_dot.json")
            it.repeatMode = LottieDrawable.RESTART
            it.repeatCount = LottieDrawable.INFINITE
            it.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Logger.logErrorTagged("SquatterFragment", "onAnimationStart")
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            it.playAnimation()
        }
    }

    /**
     * Removes the overlay added by openExceptionFragment. commitAllowingStateLoss lets this run
     * after the activity state is saved. With no activity it returns before clearing the field, so
     * a later call can still remove the overlay.
     */
    fun exitExceptionFragment() {
        if (exceptionFragment != null) {
            val fragmentManager = activity?.supportFragmentManager ?: return
            fragmentManager.beginTransaction().run {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                remove(exceptionFragment!!).commitAllowingStateLoss()
            }
        }
        exceptionFragment = null
    }

    /**
     * A null list is ignored; otherwise the clients go to the view model for the manufacturer
     * lookup.
     */
    fun fetchCompleteData( results:List<WifiClient>?){
        results?.let {
            squatterFragmentViewModel.getMacManufacturerList(it)
        }
    }

    /**
     * Scoped to this fragment and created lazily on first access.
     */
    private val squatterFragmentViewModel   by viewModels<SquatterFragmentViewModel>()

    override fun initData() {
        squatterFragmentViewModel.preLoadFullAd(requireActivity())
        initAnim()

        // Each true emission schedules another 20000 ms adCompleteEvent call and adds another
        // listener to lav_scan; false emissions do nothing.
        squatterFragmentViewModel.startScanAnim.observe(this,{
            Logger.logErrorTagged("SquatterFragment", "startScanAnim")
            if (it){
                // Report the ad phase as complete after a fixed delay
                TaskScheduler.postToMainDelayed({
                    squatterFragmentViewModel.adCompleteEvent()
                },20000)

                lav_scan?.apply {
                    // post defers the setup to the view's message queue, so it runs after the
                    // current pass.
                    post {
                        setVisibility(View.VISIBLE)
                        setAnimation("anim_squatter_load.json")
                        repeatMode = LottieDrawable.RESTART
                        repeatCount = LottieDrawable.INFINITE
                        addAnimatorListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                Logger.logErrorTagged("SquatterFragment", "onAnimationStart")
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
                }


            }
        })

        // The SSID label is only toggled when fine location is granted and depends on whether the
        // GPS provider is on. Without the permission its visibility is left unchanged. The list,
        // count and stored results are then updated on every emission.
        squatterFragmentViewModel.nowWifiResult.observe(this){
             Logger.logDebugTagged("SquatterFragment", "completeDeviceInfos.observe nowWifiResults.size:"+ it.size)
            if (PermissionUtils.hasSelfPermissions(requireContext(), *PERMISSION_LOCATIONPERMISSION)){
                    val locationManager =
                        MainApplication.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        tv_wifi_name?.setVisibility(View.GONE)
                    }else{
                        tv_wifi_name?.setVisibility(View.VISIBLE)
                    }
            }

            if (!isAdLoad){
                isAdLoad = true
            }

            rv_devices?.setVisibility(View.VISIBLE)
            tv_device_num?.setText(it.size.toString())
            // Counts use 40 sp, while the "checking" text set elsewhere uses 23 sp.
            tv_device_num?.textSize = 40F
            nowWifiResults = it
            deviceAdapter?.setData(it.toMutableList())
            // The 500 ms delay lets the adapter lay out the new rows before scrolling to the last
            // one. With no adapter the target is 0, and any exception thrown by the scroll is
            // swallowed.
            rv_devices?.postDelayed({
                try {
                    rv_devices?.smoothScrollToPosition(deviceAdapter?.let { adapter -> adapter.itemCount - 1 } ?: 0);
                } catch (e: Exception) {
                }
            },500)
        }

        // Clearing key_first_check_time hides first_check_time on the next onResume or reset. The
        // same deviceInfos list is passed on and read 2 s later, so an emission inside that window
        // changes what is sent.
        squatterFragmentViewModel.completeDeviceInfos.observe(this){
            PreferenceUtils.putBoolean("key_first_check_time",false)
            deviceInfos.clear()
            deviceInfos.addAll(it)
            openResultFragment(deviceInfos)
        }

        // Only true triggers a resend of the stored clients; false is only logged.
        squatterFragmentViewModel.isDisplayInfos.observe(this){
            Logger.logDebugTagged("SquatterFragment", "isDisplayInfos.  $it ")
            if (it){
                fetchCompleteData(nowWifiResults)
            }
        }

    }

    /**
     * Refilled in place on each completeDeviceInfos emission rather than replaced.
     */
    var deviceInfos =  mutableListOf<DeviceInfo>()

    /**
     * Must run once per onDestroyView, because registering the same subscriber twice throws.
     */
    override fun initStatus() {
        EventBus.getDefault().register(this)
    }

    override fun initVM() {

    }

    /**
     * Uses view?, so nothing is bound if the view does not exist yet.
     */
    override fun initView() {

        view?.apply {
            first_check_time =  findViewById<TextView?>(R.id.first_check_time)
            tvTitle =  findViewById<TextView?>(R.id.tvTitle)

            tv_wifi_name = findViewById<TextView>(R.id.tv_wifi_name)
            rv_devices = findViewById<RecyclerView>(R.id.rv_devices)
            ivBack = findViewById<ImageView?>(R.id.ivBack)
            squatter_ad_banner =  findViewById<NativeAdContainer?>(R.id.squatter_ad_banner)
            lav = findViewById<LottieAnimationView>(R.id.lav)
            lav_scan = findViewById<LottieAnimationView>(R.id.lav_scan)
            tv_device_num = findViewById<TextView>(R.id.tv_device_num)

        }
        tvTitle?.setText(getString(R.string.squatter_check))

        // Shows the connected SSID after a fixed "Wi-Fi :" prefix.
        tv_wifi_name?.setText("Wi-Fi :".plus(WifiUtil.getConnectedSsid()))

        rv_devices?.apply {
            setVisibility(View.VISIBLE)
            layoutManager = LinearLayoutManager(this@SquatterFragment.context)
            // The adapter is stored in the field so the observers can push data to it.
            deviceAdapter = DeviceAdapter()
            adapter = deviceAdapter
        }

        ivBack?.clickWithTrigger {
            doBackPressed()
        }
        // Loads the banner into squatter_ad_banner, which may be null if the view was missing.
        squatterFragmentViewModel.loadBannerAd(requireActivity(),squatter_ad_banner)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is enabled from the start, so system back opens the exit dialog instead of
        // popping this screen.
        requireActivity().onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                doBackPressed()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_squatter, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.logDebugTagged("SquatterFragment", "onDestroy")

    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Resets the view model's nowProcess flag when the view goes away.
        squatterFragmentViewModel.nowProcess = false
    }

    /**
     * Runs on the main thread because it touches views. It clears the view model's completion
     * flags before findArpMac starts a new scan, then hides the results until new data arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(ev: ResetDetectorEvent) {
        Logger.logDebugTagged("SquatterFragment", "ReCheckEvent.   ")

        isAdLoad = false

        tv_device_num?.setText(context?.resources?.getString(R.string.checking).toString())
        tv_device_num?.textSize = 23F
        squatterFragmentViewModel.isAdComplete = false
        squatterFragmentViewModel.isScanComplete = false
        squatterFragmentViewModel.findArpMac()

        rv_devices?.setVisibility(View.GONE)
        tv_wifi_name?.setVisibility(View.GONE)
        lav_scan?.setVisibility(View.GONE)
        // The preference defaults to true, so the first-check hint stays visible until a scan has
        // completed once.
        if (PreferenceUtils.getBoolean("key_first_check_time",true)){
            first_check_time?.setVisibility(View.VISIBLE)
        }else{
            first_check_time?.setVisibility(View.GONE)

        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Logger.logDebugTagged("SquatterFragment", "onResume")
        // Same visibility rule as the reset event, reapplied each time the screen resumes.
        if (PreferenceUtils.getBoolean("key_first_check_time",true)){
            first_check_time?.setVisibility(View.VISIBLE)
        }else{
            first_check_time?.setVisibility(View.GONE)

        }
    }

    override fun onStop() {
        super.onStop()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here, so back presses before this point show no dialog.
        mExitDialog = ExitDialog.create(requireActivity())

        // Logs an impression with content_type "detector" each time the view is created.
        EventLogger.logEvent(
            "imp_view",
            LinkedHashMap<String, String>().apply {
                put("content_type", "detector")
            }
        )

    }

    override fun onWifiConnectedChanged() {
        // Waits 1000 ms, then rescans only if the activity still exists and is not finishing.
        TaskScheduler.postToMainDelayed({
            if (activity != null && !activity!!.isDestroyed && !activity!!.isFinishing) {


                squatterFragmentViewModel.findArpMac()
            }
        }, 1000)

    }

    override fun onWifiDisabled() {
        openExceptionFragment()
    }

    /**
     * Resets the UI and the flags like ResetDetectorEvent, but it starts no scan and leaves
     * first_check_time unchanged.
     */
    override fun onWifiEnabled() {
        exitExceptionFragment()
        tv_device_num?.setText(context?.resources?.getString(R.string.checking).toString())
        tv_device_num?.textSize = 23F
        squatterFragmentViewModel.isAdComplete = false
        squatterFragmentViewModel.isScanComplete = false
        rv_devices?.setVisibility(View.GONE)
        tv_wifi_name?.setVisibility(View.GONE)
        lav_scan?.setVisibility(View.GONE)

    }

    override fun onWifiReceive(context: Context?, intent: Intent) {
    }

    /**
     * Called from onWifiDisabled. Without an activity, the new instance is kept in the field but
     * never added.
     */
    fun openExceptionFragment() {
        // Shown over the whole activity by adding it to android.R.id.content. It is removed by
        // exitExceptionFragment.
        exceptionFragment = ExceptionFragment.create(
            2,
            getString(R.string.squatter_check),
        )
        if (exceptionFragment != null) {
            val fragmentManager = activity?.supportFragmentManager ?: return
            fragmentManager.beginTransaction().run {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                add(android.R.id.content, exceptionFragment!!).commitAllowingStateLoss()
            }
        }

    }

    /**
     * Checked in the nowWifiResult observer before reading the GPS provider state.
     */
    private val PERMISSION_LOCATIONPERMISSION = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
    )

    /**
     * After 2000 ms it starts the result screen only if the fragment still has an activity. The
     * list is read when the callback runs, not when it is posted.
     */
    fun openResultFragment(infos:MutableList<DeviceInfo>) {
        TaskScheduler.postToMainDelayed({
            activity?.let {
                SquatterResultActivity.start(
                    it, infos)
            }

        }, 2000)

    }

}
