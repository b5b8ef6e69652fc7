/*
 * Runs a step-by-step WiFi security scan and shows its progress and result. It reacts to each
 * NetworkSecureViewModel state by starting the next check. It lists a task list, an optional
 * native ad row and a WiFi details segment in one RecyclerView backed by anyViewList. A receiver
 * on the application context stops the scan and lays an exception screen over the activity when
 * WiFi is disabled, then removes it and restarts the scan when WiFi is enabled. The receiver is
 * registered in initData and must be unregistered in onDestroyView. A scan starts only through
 * getScanProcess, which runs on WiFi enabled and on a retest click.
 */
package com.xx.wf.ui.network_secure

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.wifispeed.check.R
import com.xx.wf.IntentArgs
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.common.utils.clickWithTrigger
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.ui.exception.ExceptionFragment
import com.xx.wf.ui.exit.ExitDialog
import com.xx.wf.ui.main.WifiDialog
import com.xx.wf.ui.main.WifiHelper
import com.xx.wf.ui.network_secure.vm.AdLoadedState
import com.xx.wf.ui.network_secure.vm.DoneState
import com.xx.wf.ui.network_secure.vm.ArpAbnormalCheckState
import com.xx.wf.ui.network_secure.vm.NetworkSecureViewModel
import com.xx.wf.ui.network_secure.vm.DnsHijackingCheckState
import com.xx.wf.ui.network_secure.vm.SignalStrengthCheckState
import com.xx.wf.ui.network_secure.vm.EncryptionCheckState
import com.xx.wf.ui.network_secure.vm.WifiInfoState
import com.xx.wf.ui.network_secure.vm.PhishingCheckState
import com.xx.wf.ui.network_secure.vm.PublicWifiCheckState
import com.xx.wf.ui.network_secure.vm.SslCheckState
import com.xx.wf.ui.network_secure.vm.NetworkSecureViewState
import com.xx.wf.ui.wifi.adapter.colorStrengthFor
import ads.AdDisplay
import base64.Logger
import app.analytics.EventLogger
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import com.xx.wf.common.utils.DensityUtils
import permission.NetworkSecurePermissions

class NetworkSecureFragment : Fragment() {

    /**
     * View references stay null until onViewCreated binds them, so each use goes through ?. or !!.
     */
    private var rvlist: RecyclerView? = null
    private var rl_result: RelativeLayout? = null
    private var rl_process: RelativeLayout? = null
    private var number: TextView? = null
    private var point: TextView? = null
    private var iv_process: ImageView? = null
    private var tv_retest: TextView? = null
    private var rl_content_title: RelativeLayout? = null
    private  var llWifiInfo: LinearLayout? = null

    private var ivBack: ImageView? = null
    /**
     * Read from the "args" key of the arguments in onViewCreated; it is null when newInstance got
     * no args.
     */
    private var mArgs: IntentArgs? = null
    /**
     * Both adapters are replaced on every getScanProcess call, so a reference kept from an earlier
     * scan points at a detached list.
     */
    var taskAdapter: TaskAdapter? = null
    var complexAdapter: ComplexAdapter? = null
    /**
     * Backing list of complexAdapter, holding whole row Views rather than data. Every insert or
     * remove here must be paired with the matching notifyItem call on complexAdapter, or the list
     * and the adapter fall out of step.
     */
    private var anyViewList: MutableList<Any> = mutableListOf()
    private var ll_retest: RelativeLayout? = null
    /**
     * Non-null only while the exception overlay is added; exitExceptionFragment uses it to know
     * what to remove.
     */
    private var exceptionFragment: ExceptionFragment? = null
    private var mExitDialog: ExitDialog? = null
    /**
     * Set when an ad state arrives and cleared by getScanProcess. wifiInfo checks it to place the
     * WiFi segment below the ad row instead of at the top.
     */
    private var mAd: AdDisplay? = null
    private var lav_process: LottieAnimationView? = null

    /**
     * Latest state from the view model; doBackPressed reads it to tell a finished scan from a
     * running one.
     */
    private var mViewState: NetworkSecureViewState?=null

    companion object {

        const val TAG ="NetworkSecureFragment"

        /**
         * 按照页面需求添加入参，可参考其他页面
         * NetworkSecureFragment.newInstance(args)
         */
        @JvmStatic
        fun newInstance(args: IntentArgs?): NetworkSecureFragment {
            // A Bundle is always attached, even for null args, so arguments is never null here and
            // "args" is simply absent.
            val fragment = NetworkSecureFragment()
            val bundle = Bundle()
            args?.let { bundle.putParcelable("args", it) }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 获取网络安全数据 预约广告
     */
    private val networkSecureViewModel by viewModels<NetworkSecureViewModel>()

    /**
     * Only animators collected here are ended in onDestroyView; initView adds the rotating
     * progress animator.
     */
    val animQueue = mutableListOf<ObjectAnimator>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_network_secure, container, false)
    }


    /**
     * The views must be bound before initStatus, which dereferences rl_content_title with !!.
     * initView needs iv_process, and the task list only appears after getScanProcess rebuilds it.
     * Each view creation also logs one "imp_view" event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mArgs = arguments?.getParcelable("args")
        ll_retest = view.findViewById(R.id.ll_retest)
        rl_result = view.findViewById(R.id.rl_result)
        rl_process = view.findViewById(R.id.rl_process)
        rvlist = view.findViewById(R.id.rvlist)
        point = view.findViewById(R.id.point)
        number = view.findViewById(R.id.number)
        rl_content_title = view.findViewById(R.id.rl_content_title)
        iv_process = view.findViewById(R.id.iv_process)
        ivBack = view.findViewById(R.id.ivBack)
        lav_process = view.findViewById(R.id.lav_process)
        tv_retest = view.findViewById(R.id.tv_retest)
        initStatus()
        initVM()
        initView()
        initData()
        val params = LinkedHashMap<String, String>()
        params["content_type"] = "diagnosis"
        EventLogger.logEvent("imp_view", params)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The enabled callback sends the system back action to doBackPressed, so leaving the
        // screen goes through the ad or the exit dialog.
        requireActivity().onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                doBackPressed()
            }
        })
    }

    private fun initData() {
        // The exit dialog is created here, so a back press before initData runs finds mExitDialog
        // null and does nothing.
        mExitDialog = ExitDialog.create(
            requireActivity()
        )

        // The ad is preloaded only when the screen was opened from a push, that is, when isPush is
        // exactly true.
        if (mArgs?.isPush == true) {
            // 预约广告
            networkSecureViewModel.preloadAd(requireActivity())
        }

        // Listens to the WiFi state actions from WifiUtil plus scan results, which the receiver
        // logs before handing them to its base class.
        val filter = WifiUtil.createStateIntentFilter()
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // Registered on the application context, not the fragment, so it stays live until
        // onDestroyView unregisters it.
        MainApplication.getAppContext().registerReceiver(mWifiStateReceiver, filter)
    }

    private fun doBackPressed() {
        // After a finished scan, back tries to show the ad instead of leaving. During a scan it
        // asks for confirmation first.
        if(mViewState!=null&& mViewState is DoneState) {
            networkSecureViewModel.tryShowAd(requireActivity())
        }else {
            mExitDialog?.let {
                // The listener is set again on each press and replaces the earlier one for the
                // same key. Only a result under "ExitDialog" finishes the activity.
                childFragmentManager.setFragmentResultListener(
                    "ExitDialog",
                    this@NetworkSecureFragment
                ) { requestKey: String, result: Bundle ->
                    if (requestKey == "ExitDialog") {
                        activity?.finish()
                    }
                }
                it.show(childFragmentManager)
            }
        }
    }

    private val mWifiStateReceiver = WifiStateReceiver()

    /**
     * Overrides WiFi callbacks of WifiUtil.WifiStateReceiver; onReceive drops null intents before
     * passing the rest to the base class.
     */
    inner class WifiStateReceiver() :WifiUtil.WifiStateReceiver(){

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            Logger.logErrorTagged(TAG,"onReceive action = ${intent.action}")
            super.onReceive(context, intent)
        }

        override fun onWifiDisabled() {
            super.onWifiDisabled()
            // The scan is stopped before the overlay is shown, so no further check states arrive
            // while WiFi is off.
            networkSecureViewModel.stopProcess()
            openExceptionFragment()
        }

        override fun onWifiEnabled() {
            super.onWifiEnabled()
            Logger.logErrorTagged(TAG,"onWifiEnabled")
            // The overlay is removed first, then the scan restarts from its first step with a
            // fresh list.
            exitExceptionFragment()
            getScanProcess()

        }
        override fun onWifiConnectionChanged() {
            super.onWifiConnectionChanged()
        }

    }

    /**
     * 处理UI
     */
    private fun handleViewState(newViewState: NetworkSecureViewState) {
        // Stored before dispatching, so doBackPressed sees DoneState as soon as it arrives.
        mViewState = newViewState
        // Each check state starts the next check, so this mapping alone sets the order:
        // encryption, phishing, signal strength, public WiFi, SSL, DNS, ARP, then WifiInfoState
        // shows the result rows. The log tags do not name the check each state starts.
        when (newViewState) {
            is EncryptionCheckState -> {
                Logger.logDebugTagged(TAG,"OptimizingNetworkNodesViewState")
                networkSecureViewModel.wiFiEncryptedCheck()
            }

            is PhishingCheckState -> {
                Logger.logDebugTagged(TAG,"ReduceWiFiSignalInterferenceViewState")
                networkSecureViewModel.phishingWiFiCheck()
            }

            is SignalStrengthCheckState -> {
                Logger.logDebugTagged(TAG,"WiFiSignalStrengthCheckViewState")
                networkSecureViewModel.wiFiSignalStrengthCheck()
            }

            is PublicWifiCheckState -> {
                Logger.logDebugTagged(TAG,"PublicWiFiCheckViewState")
                networkSecureViewModel.publicWiFiCheck()
            }

            is SslCheckState -> {
                Logger.logDebugTagged(TAG,"SSLMiddleManAttacksCheckViewState")
                networkSecureViewModel.SSLMiddleManAttacksCheck()
            }
            is DnsHijackingCheckState -> {
                Logger.logDebugTagged(TAG,"DNSHijackingCheckViewState")
                networkSecureViewModel.DNSHijackingCheck()
            }
            is ArpAbnormalCheckState -> {
                Logger.logDebugTagged(TAG,"ARPAbnormalCheckViewState")
                networkSecureViewModel.ARPAbnormalCheck()
            }
            is WifiInfoState -> {
                Logger.logDebugTagged(TAG,"VideoAd ViewState")
                // Retest becomes visible once all checks are done; the WiFi rows are filled before
                // doNextStep moves the view model on.
                ll_retest?.visibility=View.VISIBLE
                wifiInfo()
                networkSecureViewModel.doNextStep()
            }
            is AdLoadedState->{
                newViewState.ad.let {
                    // Kept so wifiInfo, which runs later, inserts its segment at index 1 and
                    // leaves the ad on top.
                    mAd = it

                    // Inflated with no parent, so the row takes its layout params from the
                    // RecyclerView item it is placed into.
                    val adRow = View.inflate(context,R.layout.network_native_item,null)
                    anyViewList.add( 0,adRow)

                    it.showAd(context, adRow.findViewById(R.id.network_ad_native))
                    // The ad row goes in at index 0, above the task list, and the list scrolls up
                    // so it is visible.
                    complexAdapter?.notifyItemInserted(0)
                    rvlist?.smoothScrollToPosition(0)

                }
            }
            is DoneState -> {
                completeAnim()
            }
            else -> {
            }
        }
    }

    /**
     * Set once the user is sent to the location settings; onResume consumes it to check GPS again
     * on return.
     */
    private   var isOpenLocationSwitch:Boolean = false

    fun locationPermission() {
        // Posts to the UI thread, so callers on any thread can trigger the GPS check and the list
        // changes it makes.
        activity?.runOnUiThread {
            Logger.logDebugTagged(TAG, " locationPermission ")
            openLocationSwitchActivity()
        }
    }

    private fun openLocationSwitchActivity() {// 调用系统模块，启动手机中已有的 Activity
        // Only the GPS provider is checked; other location providers do not count as enabled here.
        val locationManager = MainApplication.app
          .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //没有开启的情况下
            Logger.logError("请开启定位服务！")
            // While GPS is off, the dialog's action opens the system location settings.
            WifiDialog.show(
                activity,
                getString(R.string.apply_permission),
                getString(R.string.open_location_hint),
                getString(R.string.open_location_operation),
                false
            ) {
                // 启动手机中设置模块的指定页面
                val intent = Intent()
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // FLAG_ACTIVITY_NEW_TASK launches the settings screen as its own task; the flag is
                // raised after the launch so the return to onResume re-checks.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                isOpenLocationSwitch = true
            }
        } else {
            // Removes whichever row is last when the list holds exactly two. With size 2,
            // removeLast leaves size 1, so notifyItemRemoved(1) names the index just removed.
            if(anyViewList.size==2)  {
                anyViewList.removeLast()
                complexAdapter?.notifyItemRemoved(anyViewList.size)
            }
            wifiInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isOpenLocationSwitch) {
            // The flag is cleared before re-checking, so it is set again only if the user opens
            // the settings once more.
            isOpenLocationSwitch = !isOpenLocationSwitch
            openLocationSwitchActivity()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initData; each created view registers once and
        // unregisters here.
        MainApplication.getAppContext().unregisterReceiver(mWifiStateReceiver)
        for (objectAnimator in animQueue) {
            // Only running animators are ended, so an infinite rotation does not outlive the view.
            if (objectAnimator.isRunning){
                objectAnimator.end()
            }
        }
    }
    /**
     * VM初始化
     */
    private fun initVM() {
        initFlow()
    }

    /**
     * 设置观察者数据流
     */
    private fun initFlow() {
        // The observers use the activity as lifecycle owner, so they stay registered until the
        // activity is destroyed, not the view.
        networkSecureViewModel.viewState.observe(requireActivity()) {
            handleViewState(it)
        }
        networkSecureViewModel.networkSecureTasks.observe(requireActivity()){
            // Task data that arrives before the first getScanProcess has no adapter and is
            // dropped.
            taskAdapter?.let { adapter ->
                adapter.setData(it)
            }
        }
        networkSecureViewModel.score.observe(requireActivity()){
            point?.text = it.toString()
        }
    }


    /**
     * 主界面初始化
     */
    private fun initView() {
        // The outer list is vertical and not reversed, so anyViewList index 0 is the top row.
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvlist?.layoutManager = linearLayoutManager
        // Spins the progress icon from 0 to 360 degrees, repeating without end; it is stored so
        // onDestroyView can stop it.
        val rotateView = AnimatorUtils.rotateView(iv_process!!, 0f, 360f, 2000, ObjectAnimator.INFINITE)
        animQueue.add(rotateView)
        // 返回按钮点击事件
        ivBack?.setOnClickListener {
            doBackPressed()
        }

        // Loops the Lottie asset by restarting it from the start each time, for as long as the
        // view lives.
        lav_process?.setAnimation("anim_round_dot.json")
        lav_process?.repeatMode = LottieDrawable.RESTART
        lav_process?.repeatCount = LottieDrawable.INFINITE
        lav_process?.addAnimatorListener(object :Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
                Logger.logErrorTagged(TAG,"onAnimationStart")

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        lav_process?.playAnimation()

        // A retest logs a click event and runs the same full reset as a new scan.
        tv_retest?.clickWithTrigger {
            val params = LinkedHashMap<String, String>()
            params["content_id"] = "retest"
            EventLogger.logEvent("diagnosis_result_click", params)
            getScanProcess()
        }

    }

    private fun initStatus() {
        // The title bar's top margin is set to the status bar height so its content sits below the
        // status bar. The cast assumes a ConstraintLayout parent.
        val statusHeight = getStatusBarHeight(activity)
        var layoutParams = rl_content_title!!.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusHeight
        rl_content_title!!.layoutParams = layoutParams
    }



    /**
     * Registered while the fragment is created, as the Activity Result API needs before the
     * STARTED state. The result is ignored.
     */
    private val setSystemWifi = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private fun gotoSystemWifi() {
        setSystemWifi.launch(Intent(Settings.ACTION_WIFI_SETTINGS))
    }


    fun getScanProcess() {
        Logger.logErrorTagged(TAG,"getScanProcess")
        // Resets the screen to the progress state: retest and result hidden, the progress area
        // shown.
        ll_retest?.visibility = View.GONE
        rl_result?.visibility = View.GONE
        rl_process?.visibility = View.VISIBLE
        // Moves the list back to zero translation, undoing the upward shift from completeAnim on
        // an earlier scan.
        AnimatorUtils.translateVertically(rvlist!!, 0f, 0f, 10, 0)
        anyViewList.clear()
        // Dropping the ad and the WiFi segment makes the next AdLoadedState and wifiInfo build new
        // rows for the new list.
        mAd = null
        llWifiInfo=null
        complexAdapter = ComplexAdapter(activity, anyViewList)
        rvlist?.adapter = complexAdapter
        val taskList = View.inflate(context, R.layout.recycler_layout, null) as LinearLayout
        val rvResult = taskList.findViewById<RecyclerView>(R.id.rvResult)
        // The inner task list uses reverseLayout, so its adapter position 0 is drawn at the
        // bottom.
        rvResult.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        taskAdapter = TaskAdapter()
        rvResult.adapter = taskAdapter
        // The task list is the first row; ad and WiFi rows are later inserted above it.
        anyViewList.add(0, taskList)
        complexAdapter?.notifyItemInserted(0)
        networkSecureViewModel.loadNativeAd(requireActivity())
        // The ad load starts before initStep, whose first state begins the check chain in
        // handleViewState.
        networkSecureViewModel.initStep()
    }


    private fun completeAnim() {
        // The score text comes from the current RSSI through getRssiGrade, not from the score
        // LiveData shown in point.
        rl_result?.visibility = View.VISIBLE
        val info = WifiUtil.getConnectionInfo()
        number?.text = getRssiGrade(userSignalStrengthRssi = info?.rssi).toString()
        // The 100 delay gives the layout pass time to place the newly visible rl_result before its
        // top is read.
        rl_result?.postDelayed({
            rl_process?.visibility = View.INVISIBLE
            Logger.logDebugTagged(TAG,"rl_result.top.toFloat():"+rl_result!!.top.toFloat() +"  lav_process.top.toFloat():"+rl_process!!.top.toFloat())
            // Result and list move up by the gap between the two areas. With rl_result.top 600 and
            // rl_process.top 200, both move by -400 and the result takes the progress area's
            // place.
            val valueAnimator = AnimatorUtils.translateVertically(
               rl_result!!,
               0f, -(rl_result?.top!!-rl_process!!.top).toFloat(),
                1000, 0)
            AnimatorUtils.translateVertically(rvlist!!, 0f, -(rl_result?.top!!-rl_process!!.top).toFloat(), 1000, 0)
            valueAnimator.addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {

                }

                // The "inside_view" event is logged only when the result slide ends.
                override fun onAnimationEnd(animation: Animator) {

                    val params = LinkedHashMap<String, String>()
                    params["content_type"] = "diagnosis"
                    EventLogger.logEvent("inside_view", params)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }


            })
        },100)
    }

    private fun getRssiGrade(userSignalStrengthRssi: Int?): Int {
        var levelRssiMin = -80 // 最小信号强度（弱）
        val levelScoreMin = 90
        val levelScoreMax = 100
        // No connection info gives 0. RSSI at or below -80 gives 90.
        if (userSignalStrengthRssi == null) return 0
        if (userSignalStrengthRssi <= levelRssiMin) {
            return levelScoreMin
        }
        // The grade is 90 plus half the dBm above -80, with integer division, capped at 100. With
        // -70 it is 90 + 10/2 = 95. With -79 it is 90 + 0 = 90. With -50 it is 105, capped to 100.
        return (levelScoreMin+(userSignalStrengthRssi-levelRssiMin) / 2).takeIf {
            it<=levelScoreMax
        }?:levelScoreMax
    }

    private fun getStatusBarHeight(context: FragmentActivity?): Int {
        return when {
            context != null -> {
                // Reads the platform's status_bar_height dimension in pixels; 60 is returned only
                // when there is no activity.
                val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
                context.resources.getDimensionPixelSize(resourceId)
            }
            else -> 60
        }
    }

    /**
     * 没有gps权限时候显示的界面
     */
    private fun noGPSDisplay(view: TextView, view1: TextView, view2: TextView) {
        // All three labels show the unknown state, and each becomes tappable to request the
        // location permission.
        Logger.logDebugTagged(TAG, " noGPSDisplay ")
        updateUnknownLabel(view)
        updateUnknownLabel(view1)
        updateUnknownLabel(view2)
    }

    /**
     * 获取定位权限
     */
    private fun getLocationPermission() {
        activity?.run {
            // with brings the permission helper's extension into scope; this@run is the
            // FragmentActivity passed as argument.
            with(NetworkSecurePermissions) { this@NetworkSecureFragment.requestLocationPermission(this@run) }
        }
    }

    private fun updateUnknownLabel(view: TextView) {
        val color = MainApplication.getAppContext().resources.getColor(R.color.red)
        val drawable: Drawable = MainApplication.getAppContext().resources.getDrawable(R.drawable.icon_unknown_state)
        // setCompoundDrawables draws with the bounds already set, so the icon needs its 14dp
        // bounds first.
        drawable.setBounds(0, 0,
            DensityUtils.dp2px(14f),
            DensityUtils.dp2px(14f)
        )
        val rect = Rect(0, 0, DensityUtils.dp2px(10f), 0)
        drawable.getPadding(rect)
        val unknown = getContext()?.resources?.getString(R.string.unknown)
        view.text = unknown.toString()
        view.setTextColor(color)
        view.setCompoundDrawables(drawable, null, null, null)
        view.compoundDrawablePadding = DensityUtils.dp2px(8f)

        // A tap on an unknown label asks for the location permission again.
        view.clickWithTrigger {
            getLocationPermission()
        }
    }

    /**
     * Inserts the WiFi segment once per scan, then refreshes all its fields on every call. SSID,
     * bandwidth and security are shown only with fine location permission, GPS on and a scan
     * result matching the connected SSID. Otherwise they read unknown. Any exception is caught and
     * ignored.
     */
    @SuppressLint("NewApi")
    private fun wifiInfo() {
        try {
            if (llWifiInfo == null) {
                llWifiInfo = View.inflate(context, R.layout.segment_wifi_info, null) as LinearLayout
                // Index 1 keeps an ad row on top; without an ad the segment takes index 0 and the
                // list scrolls up to it.
                val position = if (mAd!=null)1 else 0
                anyViewList  .add(position,llWifiInfo!!)
                complexAdapter?.notifyItemInserted(position)
                if (position==0){
                    rvlist?.smoothScrollToPosition(0)
                }
            }
            llWifiInfo?.let { linearLayout ->

                val tv_name       = linearLayout.findViewById<TextView>(R.id.tv_name)
                val tv_ip         = linearLayout.findViewById<TextView>(R.id.tv_ip)
                tv_ip.text = WifiHelper.getIpAddress(MainApplication.app)

                val tv_mac        = linearLayout.findViewById<TextView>(R.id.tv_mac).apply {
                    text = WifiHelper.getWlanMacAddress()
                }
                val tv_channel    = linearLayout.findViewById<TextView>(R.id.tv_channel).apply {
                    val connectionInfo = WifiUtil.getConnectionInfo()
                    text = WifiUtil.getChannelLabel(connectionInfo?.frequency ?: 0)
                }
                val tvSignalFrequency    = linearLayout.findViewById<TextView>(R.id.tv_signal_frequency)
                val tvSignalStrength    = linearLayout.findViewById<TextView>(R.id.tv_signal_strength)

                val connectionInfo = WifiUtil.getConnectionInfo()
                // Missing connection info is treated as RSSI 0 for the color, channel and band
                // lookups.
                val colorStrengthFor = colorStrengthFor(connectionInfo?.rssi ?: 0)
                val symbol = MainApplication.getAppContext().getString(R.string.symbol)
                // With RSSI -55 the text is "-55", the symbol string, "/" and the strength detail.
                // The span below colors only the part after the last "/".
                val detail =
                    "${WifiUtil.getConnectionInfo()?.rssi ?: 0}$symbol" + "/${colorStrengthFor.detail}"
                val spannableStringBuilder = SpannableStringBuilder(detail)
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        tvSignalStrength.resources.getColor(colorStrengthFor.color)
                    ),
                    detail.lastIndexOf("/") + 1,
                    detail.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tvSignalStrength.text = spannableStringBuilder

                val tv_frequency_band = linearLayout.findViewById<TextView>(R.id.tv_frequency_band).apply {
                    val connectionInfo = WifiUtil.getConnectionInfo()
                    text = WifiUtil.getBandName(connectionInfo?.frequency ?: 0)
                }
                val tv_encryption =
                    linearLayout.findViewById<TextView>(R.id.tv_encryption)
                if (PermissionUtils.hasSelfPermissions(
                        requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    val locationManager = MainApplication.app
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ) {
                        tv_name.setCompoundDrawables(null, null, null, null)
                        tvSignalFrequency.setCompoundDrawables(null, null, null, null)
                        tv_encryption.setCompoundDrawables(null, null, null, null)
                        context?.let { context ->
                            // 使用 ContextCompat.getColor 来获取颜色
                            val color = ContextCompat.getColor(
                                context, R.color.main_title_color
                            )
                            // Uses the last cached scan results; the first result whose SSID
                            // equals the connected SSID supplies the name, width and security.
                            val scanResults = WifiUtil.wifiManager.scanResults
                            val scanResult  = scanResults.filter {
                                WifiUtil.getConnectedSsid() == it.SSID
                            }.firstOrNull()
                            if (scanResult == null) {
                                noGPSDisplay(tv_name, tvSignalFrequency, tv_encryption)
                            } else {
                                tv_name.text = scanResult.SSID
                                tv_name.setTextColor(color)
                                tvSignalFrequency.text = WifiUtil.getBandwidthName(scanResult.channelWidth)
                                tvSignalFrequency.setTextColor(color)
                                tv_encryption.text = WifiUtil.getSecurityType(scanResult)
                                tv_encryption.setTextColor(color)
                            }
                        }
                    } else {
                        noGPSDisplay(tv_name, tvSignalFrequency, tv_encryption)
                    }
                } else {
                    noGPSDisplay(tv_name, tvSignalFrequency, tv_encryption)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 显示异常界面
     */
    fun openExceptionFragment() {
        val title = getString(R.string.module_network_secure)
        // The overlay is added to the activity's content view, not to this fragment.
        // commitAllowingStateLoss lets a broadcast add it even after the state was saved.
        exceptionFragment = ExceptionFragment.create(2, title)
        exceptionFragment?.let {
            activity?.apply {
                supportFragmentManager.apply {
                    beginTransaction().apply {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        add(android.R.id.content, it)
                        commitAllowingStateLoss()
                    }
                }
            }
        }
    }
    fun exitExceptionFragment() {
        exceptionFragment?.let { fragment ->
            // 如果为空直接退出
            val fragmentManager = activity?.supportFragmentManager ?: return
            fragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                remove(fragment)
                commitAllowingStateLoss()
            }
        }
        exceptionFragment = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the request code and grant results to the NetworkSecurePermissions extension for
        // this fragment.
        with(NetworkSecurePermissions) { this@NetworkSecureFragment.onRequestPermissionsResult(
            requestCode, grantResults
        ) }
    }

    /**
     * 提示
     */
    fun showNeverAskAgain() {
        // Opens the system details page for this app, where the user can grant permissions by
        // hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivity(intent)
        Logger.logDebugTagged(TAG, " showNeverAskAgain ")

    }

    /**
     * 给出提示，并允许再次申请权限
     */
    fun showWhy(request: PermissionRequest) {
        // Continues the permission request at once, with no explanation shown first.
        request.proceed()
        Logger.logDebugTagged(TAG, " showWhy ")
    }

    fun showDenied() {
        // Uses the application context, so the toast does not depend on this fragment still being
        // attached.
        Toast.makeText(
            MainApplication.getAppContext(),
            getString(R.string.cannot_get_permissions),
            Toast.LENGTH_LONG
        ).show()
        Logger.logDebugTagged(TAG, " showDenied ")
    }

}
