/*
 * Runs the home screen: a header that shows the Wi-Fi connection state, buttons for speed test,
 * history and settings, and a bottom sheet holding a four-column grid of tools. Wi-Fi broadcasts
 * and onResume ask MainViewModel to refresh, and its observed wifiConnectViewState both redraws
 * mainOpenView and answers checkWifiConnectState. The tool list arrives from ToolboxViewModel as
 * ToolboxUpdate events that replace the adapter's contents. Tools that need location go through
 * SpeedPermissions with a request code, and locationPermission turns a granted code into a
 * destination screen. The Wi-Fi receiver is paired between onCreate and onDestroy, and EventBus
 * between initViewModel and onDestroy.
 */
package com.xx.wf.ui.main

import app.analytics.EventLogger
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.location.LocationManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.wifispeed.check.R
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseDialogFragment
import com.xx.wf.BaseFragment
import com.xx.wf.BaseViewHolder
import com.xx.wf.IntentArgs
import com.xx.wf.OnItemClickListener
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.DensityUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.http.model.WifiConnectInfo
import com.xx.wf.ui.main.toolbox.ToolboxItem
import com.xx.wf.ui.main.toolbox.ToolboxUpdate
import com.xx.wf.ui.main.toolbox.ToolboxViewModel
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_secure.NetworkSecureActivity
import com.xx.wf.ui.network_speed.normal.MeasureSpeedViewModel
import com.xx.wf.ui.network_speed.normal.NetworkSpeedActivity
import com.xx.wf.ui.network_speed.normal.history.ui.SpeedHistoryActivity
import com.xx.wf.ui.network_speed.special.WebsiteSpeedTestActivity
import com.xx.wf.ui.network_squatter.SquatterActivity
import com.xx.wf.ui.pre.Pre3Fragment
import com.xx.wf.ui.qr.per.QRActivity
import com.xx.wf.ui.settings.activity.SettingActivity
import com.xx.wf.ui.view.ripple.RippleView
import com.xx.wf.ui.wifi.activity.WifiActivity
import base64.Logger.logDebug
import base64.Logger.logDebugTagged
import base64.Logger.logError
import base64.Logger.logErrorTagged
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permission.SpeedPermissions
import permissions.dispatcher.PermissionRequest
import privacy.PrivacyEvent

/**
 * 主页
 */
class SpeedFragment : BaseFragment(), View.OnClickListener {
    private lateinit var enterView: View
    private var historyView: ImageView? = null
    private var historyViewNew: TextView? = null
    /**
     * Pixel size of the dp_70 dimension, read in onAttach.
     */
    private var imageGifWH = 0
    private var mBehavior: BottomSheetBehavior<View>? = null
    private lateinit var mFloatingContainer: RelativeLayout
    private var mGesture: GestureDetector? = null
    private var mIvSetting: ImageView? = null
    private var mRippleView: RippleView? = null
    private lateinit var mSheetBehaviorContent: View
    private var mToolboxAdapter: ToolboxAdapter? = null
    private lateinit var mTopConstraintLayout: ConstraintLayout
    private var mainOpenView: MainOpenView? = null
    /**
     * Half the screen height in pixels, set in initBehavior. The sheet is kept at least
     * heightPixels - marginTop tall.
     */
    private var marginTop = 0
    private var nearbyPermsView: MainItemView? = null
    /**
     * Collapsed sheet height in pixels, about 40% of the screen, set in initBehavior before it is
     * handed to the behavior.
     */
    private var peekHeight = 0

    private val viewModel by viewModels<MainViewModel>()
    private val mToolsViewModel by viewModels<ToolboxViewModel>()
    private lateinit var mBottomRcy: RecyclerView
    /**
     * Registered in onCreate, because result launchers must be registered before the fragment is
     * started. Its callback only logs the result.
     */
    private var activityLauncher: ActivityResultLauncher<Intent>? = null


    /**
     * Start of the current visible period. It is reset in onResume and read in onPause to log
     * elapsed milliseconds.
     */
    private var showTime: Long = System.currentTimeMillis()

    /**
     * Returns true only when the observed state is YES. NO shows a dialog whose button opens
     * system Wi-Fi settings, and ERROR switches Wi-Fi on if it is off. A null state or any other
     * value returns false and shows nothing.
     */
    private fun checkWifiConnectState(): Boolean {
        viewModel.wifiConnectViewState.value?.let {
            when (it.state) {
                WifiConnectInfo.State.YES -> return true
                WifiConnectInfo.State.NO -> WifiDialog.show(
                    activity,
                    getString(R.string.main_dialog_no_title),
                    getString(R.string.main_dialog_no_msg),
                    getString(R.string.main_dialog_no_bt),
                    true
                ) {
                    gotoSystemWifi()
                }
                WifiConnectInfo.State.ERROR -> {
                    openWifi()
                }
                else -> {
                }
            }
        }
        return false
    }

    /**
     * Any exception, including requireActivity throwing once the fragment is detached, is caught
     * here, so the delayed call from onClick ends without effect.
     */
    private fun gotoMeasureSpeed() {
        try {
            NetworkSpeedActivity.start(requireActivity(), IntentArgs())
        } catch (e: Exception) {
        }
    }

    /**
     * Logs funclick_click with this tool's content_id, then asks for location with the nearby
     * request code. locationPermission maps that code to openWifiActivity.
     */
    internal fun gotoNearby() {
        val event = mutableMapOf("content_id" to "nearby")
        EventLogger.instance.logEvent("funclick_click", event)
        activity?.let {
            with(SpeedPermissions) { requestLocationPermission(it, getRequestCodeNearby()) }
        }
    }

    /**
     * Same analytics event as the other tools, then opens optimization directly. No permission is
     * needed, and nothing happens when the fragment is detached.
     */
    internal fun gotoOptimization() {
        val event = mutableMapOf("content_id" to "optimize")
        EventLogger.instance.logEvent("funclick_click", event)
        activity?.let { NetworkOptimizationActivity.start(it, IntentArgs()) }
    }

    internal fun gotoSecure() {
        val event = mutableMapOf("content_id" to "diagnosis")
        EventLogger.instance.logEvent("funclick_click", event)
        activity?.let {
            NetworkSecureActivity.start(it, IntentArgs())
        }
    }

    /**
     * Reached only after checkWifiConnectState returned true in the grid click handler.
     */
    internal fun gotoSquatter() {
        val event = mutableMapOf("content_id" to "detector")
        EventLogger.instance.logEvent("funclick_click", event)
        activity?.let { SquatterActivity.start(it) }
    }

    private fun gotoSystemWifi() {
        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    /**
     * With Wi-Fi on, location is requested under the wifi request code, which locationPermission
     * routes to openWifiActivity. With Wi-Fi off, only a long toast is shown, built from the
     * application context.
     */
    @SuppressLint("NewApi")
    private fun gotoWifi() {
        if (viewModel.isWifiEnabled()) {
            activity?.let {
                with(SpeedPermissions) { requestLocationPermission(it, getRequestCodeWifi()) }
            }
        } else Toast.makeText(
            MainApplication.getAppContext(),
            MainApplication.getAppContext().getString(R.string.please_open_wifi),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The null check guards requireActivity. The wifi-share code opens QRActivity once permission
     * is granted.
     */
    internal fun gotoWifiShare() {
        val event = mutableMapOf("content_id" to "qrcode")
        EventLogger.instance.logEvent("funclick_click", event)
        if (activity != null) {
            with(SpeedPermissions) { requestLocationPermission(requireActivity(), getRequestCodeWifiShare()) }
        }
    }

    private fun initBehavior() {
        // Deferred 200 ms so the sizing and behavior setup run after the view has been posted to
        // its handler. If the view is null, nothing is scheduled. It is skipped if the fragment has
        // left its activity in the meantime (another tab was chosen).
        view?.postDelayed({
            if (activity == null) return@postDelayed
            heightPixels = resources.displayMetrics.heightPixels
            logErrorTagged(TAG, "heightPixels: $heightPixels")
            // Applying DIP multiplies by density again, which cancels the division, so the result
            // is 40% of the height in pixels. For 2000 px at density 2.75: 800/2.75 ≈ 290.9 dp,
            // then ×2.75 = 800 px.
            peekHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightPixels * 0.4f / resources.displayMetrics.density,
                resources.displayMetrics
            ).toInt()
            logErrorTagged(TAG, "peekHeight: $peekHeight")
            // For a 2000 px screen this is 1000, so the sheet's minimum height in onStateChanged
            // becomes 2000 - 1000 = 1000 px.
            marginTop = (heightPixels * 0.5).toInt()
            mBehavior = BottomSheetBehavior.from(mSheetBehaviorContent).apply {
                // Not hideable, so the sheet stays collapsed (material 1.4 throws on STATE_HIDDEN here).
                isHideable = false
                peekHeight = this@SpeedFragment.peekHeight
                setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // slideOffset runs from 0 at collapsed to 1 at expanded and goes negative
                        // below collapsed. Only positive values move the header up, by at most
                        // offsetDistance. At 0.5 the header sits at translationY -15.
                        val top = offsetDistance * slideOffset
                        if (top > 0) {
                            mTopConstraintLayout.translationY = -top
                        }
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        val lp = bottomSheet.layoutParams
                        // Grows the sheet to at least half the screen on every state change. A
                        // taller sheet is left unchanged.
                        if (bottomSheet.height < heightPixels - marginTop) {
                            lp.height = heightPixels - marginTop
                            bottomSheet.layoutParams = lp
                            logDebug("behavior height: ${lp.height}")
                        }
                        logDebug("behavior state: $newState")
                    }
                })
            }
            // The sheet fades in over 500 ms once the behavior is configured.
            ObjectAnimator.ofFloat(mSheetBehaviorContent, "alpha", 0f, 1f)
                .setDuration(500)
                .start()
        }, 200)
    }

    /**
     * Largest upward shift, in pixels, that onSlide gives the top layout when the sheet is fully
     * expanded.
     */
    private var offsetDistance = 30
    private fun initBottomNav() {
        // The adapter keeps its own list. notifyData replaces it entirely and redraws every cell,
        // and getItemCount and onBindViewHolder read only this list.
        val adapter = object : ToolboxAdapter() {
            val mTools: MutableList<ToolboxItem> = ArrayList()

            override fun notifyData(items: ArrayList<ToolboxItem>) {
                mTools.clear()
                mTools.addAll(items)
                notifyDataSetChanged()
            }

            override fun getItemCount(): Int {
                return mTools.size
            }

            override fun onBindViewHolder(holder: BaseViewHolder<ToolboxItem>, position: Int) {
                super.onBindViewHolder(holder, position)
                // Hands the holder its item, position and this adapter. The holder then fills the
                // title, icon and badges.
                holder.setData(mTools[position], position, this)
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseViewHolder<ToolboxItem> {
                return object : BaseViewHolder<ToolboxItem>(
                    LayoutInflater.from(parent.context).inflate(R.layout.grid_item, parent, false)
                ) {
                    val mTitle: TextView = itemView.findViewById(R.id.fun_title)
                    val mIcon: ImageView = itemView.findViewById(R.id.fun_icon)
                    val mAd: ImageView = itemView.findViewById(R.id.fun_ad)
                    val mNew: TextView = itemView.findViewById(R.id.fun_new)

                    override fun setData(
                        item: ToolboxItem,
                        position: Int,
                        adapter: BaseAdapter<ToolboxItem>
                    ) {
                        // Passes the item to the base holder's one-argument setData before filling
                        // the views.
                        setData(item)
                        // title and icon are resource ids, resolved through the item view's
                        // resources.
                        mTitle.text = itemView.resources.getString(item.title)
                        mIcon.setImageResource(item.icon)
                        // every known state hides both badges
                        when (item.state) {
                            0 -> {
                                mAd.visibility = View.GONE
                                mNew.visibility = View.GONE
                            }
                            1 -> {
                                mAd.visibility = View.GONE
                                mNew.visibility = View.GONE
                            }
                            2 -> {
                                mNew.visibility = View.GONE
                                mAd.visibility = View.GONE
                            }
                            3 -> {
                                mNew.visibility = View.GONE
                                mAd.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
        // Items that are not active first show a Pre3Fragment preview, and the action runs only
        // when the dialog returns result "reward". markUsed and notifyItemChanged at the end run
        // for every non-null item, whether the action ran, a preview was shown or the key matched
        // nothing.
        adapter.setOnItemClickListener(object : OnItemClickListener<ToolboxItem> {
            override fun onItemClick(position: Int, item: ToolboxItem?) {
                // A null item is ignored entirely, including the markUsed and notifyItemChanged
                // steps.
                if (item != null) {
                    when (item.key) {
                        "fun_nearby" -> {
                            if (item.isActiveState) gotoNearby()
                            else {
                                Pre3Fragment.show(
                                    childFragmentManager,
                                    R.raw.video_nearby,
                                    getString(R.string.fun_nearby)
                                )
                                    .setDialogFragmentListener(object :
                                        BaseDialogFragment.DialogFragmentListener {
                                        override fun onResult(args: Intent) {
                                            logDebug(
                                                "pre3fragment callback : " + args.getStringExtra(
                                                    "result"
                                                )
                                            )
                                            // Only the "reward" result runs the action and unlocks
                                            // the item. Any other or missing result leaves the
                                            // tool locked.
                                            if ("reward" == args.getStringExtra("result")) {
                                                gotoNearby()
                                                item.markUnlocked()
                                            }
                                        }
                                    })
                            }
                        }
                        "fun_share_wifi" -> {
                            if (item.isActiveState) gotoWifiShare()
                            else {
                                Pre3Fragment.show(
                                    childFragmentManager,
                                    R.raw.video_share,
                                    getString(R.string.main_share)
                                )
                                    .setDialogFragmentListener(object :
                                        BaseDialogFragment.DialogFragmentListener {
                                        override fun onResult(args: Intent) {
                                            if ("reward" == args.getStringExtra("result")) {
                                                gotoWifiShare()
                                                item.markUnlocked()
                                            }
                                        }
                                    })
                            }
                        }
                        "fun_optimization" -> {
                            if (item.isActiveState) gotoOptimization()
                            else {
                                Pre3Fragment.show(
                                    childFragmentManager,
                                    R.raw.video_optimization,
                                    getString(R.string.fun_optimize)
                                )
                                    .setDialogFragmentListener(object :
                                        BaseDialogFragment.DialogFragmentListener {
                                        override fun onResult(args: Intent) {
                                            if ("reward" == args.getStringExtra("result")) {
                                                gotoOptimization()
                                                item.markUnlocked()
                                            }
                                        }
                                    })
                            }
                        }
                        "fun_detector" -> {
                            // Checked before the lock state. When not connected, the only effect
                            // is checkWifiConnectState's dialog or Wi-Fi switch-on, and no preview
                            // is shown.
                            if (checkWifiConnectState()) {
                                if (item.isActiveState) gotoSquatter()
                                else {
                                    Pre3Fragment.show(
                                        childFragmentManager,
                                        R.raw.video_steal,
                                        getString(R.string.fun_detector)
                                    )
                                        .setDialogFragmentListener(object :
                                            BaseDialogFragment.DialogFragmentListener {
                                            override fun onResult(args: Intent) {
                                                if ("reward" == args.getStringExtra("result")) {
                                                    gotoSquatter()
                                                    item.markUnlocked()
                                                }
                                            }
                                        })
                                }
                            }
                        }
                        "fun_security" -> {
                            if (item.isActiveState) gotoSecure()
                            else {
                                Pre3Fragment.show(
                                    childFragmentManager,
                                    R.raw.video_security,
                                    getString(R.string.fun_network_security)
                                )
                                    .setDialogFragmentListener(object :
                                        BaseDialogFragment.DialogFragmentListener {
                                        override fun onResult(args: Intent) {
                                            if ("reward" == args.getStringExtra("result")) {
                                                gotoSecure()
                                                item.markUnlocked()
                                            }
                                        }
                                    })
                            }
                        }

                        "fun_speedtest_video", "fun_speedtest_game", "fun_speedtest_live", "fun_speedtest_news",
                        "fun_speedtest_shop", "fun_speedtest_search", "fun_speedtest_social" -> {
                            val event =
                                mutableMapOf("content_id" to item.analyticsId)
                            EventLogger.instance.logEvent("funclick_click", event)
                            WebsiteSpeedTestActivity.start(requireActivity(), item, IntentArgs())
                        }
                    }
                    // Runs after every branch, so a locked tool is marked used even when only its
                    // preview opened.
                    item.markUsed()
                    adapter.notifyItemChanged(position)
                }
            }

            override fun onItemLongClick(position: Int, item: ToolboxItem?) {}
        })
        mToolboxAdapter = adapter
        // Four cells per row, so for example nine tools fill three rows: 4 + 4 + 1.
        requireActivity().let {
            mBottomRcy.layoutManager = GridLayoutManager(it, 4)
        }
        mBottomRcy.adapter = mToolboxAdapter
        mBottomRcy.addItemDecoration(object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        // Starts the ripple animation with this fragment passed to it. The listeners below route
        // to onClick, except nearbyPermsView, which goes to gotoWifi.
        mRippleView?.start(this)
        mainOpenView?.setOnClickListener(this)
        historyView?.setOnClickListener(this)
        mIvSetting?.setOnClickListener(this)
        nearbyPermsView?.setOnClickListener {
            gotoWifi()
        }
    }

    /**
     * System touch slop for this display, read in onAttach.
     */
    private var touchSlop = 0
    /**
     * Screen height in pixels, filled inside the delayed block in initBehavior. It stays 0 until
     * that block runs.
     */
    private var heightPixels = 0

    private fun initViewModel() {
        // Tied to the view lifecycle, so header updates stop when the view is destroyed.
        viewModel.wifiConnectViewState.observe(viewLifecycleOwner) { connectInfo: WifiConnectInfo ->
            updateConnectStateView(connectInfo)
        }

        // EventBus throws if the same subscriber registers twice, and onViewCreated can run again
        // for the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // consume() returning null means there is nothing to apply. Only ToolboxUpdate results
        // reach the adapter.
        mToolsViewModel.funNavViewState.observe(requireActivity()) { state ->
            state.consume()?.let {
                if (it is ToolboxUpdate) {
                    mToolboxAdapter?.notifyData(it.items)
                }
            }
        }

        // Asks for the tool list. It is delivered through the observer above, which must already
        // be in place.
        mToolsViewModel.getToolboxItems()

    }

    /**
     * Switches Wi-Fi on only if it is currently off, and never switches it off.
     */
    private fun openWifi() {
        if (!viewModel.isWifiEnabled()) {
            viewModel.setWifiEnable()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bound to this fragment's lifecycle. While the fragment is at least started, back
        // finishes the host activity.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        })
        touchSlop = ViewConfiguration.get(requireActivity()).scaledTouchSlop
        imageGifWH = resources.getDimensionPixelSize(R.dimen.dp_70)
    }

    override fun onClick(v: View?) {
        // Runs on every click before dispatch, whichever view was tapped.
        PreferenceUtils.putInt("KEY_PRE3_DISPLAY_COMPLETE", 0)
        when (v) {
            // Matches the clicked view against the stored references by equality. A view that
            // matches none does nothing beyond the preference write.
            historyView -> {
                val event = mutableMapOf(
                    "content_id" to "history",
                    "items" to if (PreferenceUtils.getInt(MeasureSpeedViewModel.KEY_SPEED_HISTORY, 0) > 0) "yes" else "no"
                )
                EventLogger.instance.logEvent("funclick_click", event)
                activity?.let { SpeedHistoryActivity.start(it) }
            }
            mainOpenView -> {
                val event = mutableMapOf("content_id" to "speedtest")
                EventLogger.instance.logEvent("funclick_click", event)
                // nearbyPermsView is force-unwrapped, so this throws if that view was not found in
                // the layout.
                mainOpenView?.attachViews(enterView, nearbyPermsView!!)
                // The speed test starts 390 ms after attachViews. It is skipped if the fragment
                // has left its activity or the activity has been destroyed in the meantime.
                mainOpenView?.postDelayed({
                    if (activity?.isDestroyed == false) gotoMeasureSpeed()
                }, 390)
            }
            mIvSetting -> {
                activity?.let { SettingActivity.launch(it) }
            }
        }
    }

    /**
     * The Wi-Fi receiver is registered on the activity here, before any view exists. The home_view
     * event is logged once per fragment creation, not per resume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug("主页曝光 onCreate")
        val filter = WifiUtil.createStateIntentFilter()
        activity?.registerReceiver(wifiReceiver, filter)
        logDebug("主页曝光 触发 打点")
        val event = mutableMapOf("content_type" to "speed")
        EventLogger.instance.logEvent("home_view", event)

        activityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                logDebug("result : $result")
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logDebug("主页曝光 onCreateView")
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("主页曝光 onDestroy")
        // Paired with the registrations in onCreate and initViewModel.
        activity?.unregisterReceiver(wifiReceiver)
        EventBus.getDefault().unregister(this)
    }


    override fun onPause() {
        super.onPause()
        // Logs how many milliseconds the screen was visible since showTime.
        logDebugTagged("xxxxxxxxxxxxxxxx", (System.currentTimeMillis() - showTime).toString())
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    /**
     * Delivered on the main thread. first_main_enter is cleared on the first delivery only, moving
     * showTime 1500 ms ahead. first_optimization is only read here, so optimization opens on each
     * PrivacyEvent while that flag stays true.
     */
    fun onPrivacyAgree(event: PrivacyEvent) {
        if (PreferenceUtils.getBoolean("first_main_enter", true)) {
            showTime = System.currentTimeMillis() + 1500
            PreferenceUtils.putBoolean("first_main_enter", false)
        }
        isStatistics = true
        if (PreferenceUtils.getBoolean("first_optimization", true)) {
            gotoOptimization()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the code and grants to SpeedPermissions, which decides what follows from them.
        with(SpeedPermissions) { onRequestPermissionsResult(requestCode, grantResults) }
    }

    /**
     * Request codes map to destinations as follows. Location and WifiShare (wifi share) open
     * QRActivity. Nearby (nearby) and Wifi (wifi entry) go through openWifiActivity. Any
     * other code is ignored.
     */
    fun locationPermission(requestCode: Int) {
        logDebugTagged(TAG, " locationPermission ")
        if (requestCode == SpeedPermissions.getRequestCodeLocation()) {
            QRActivity.start(requireActivity())
        } else if (requestCode == SpeedPermissions.getRequestCodeNearby() || requestCode == SpeedPermissions.getRequestCodeWifi()) {
            openWifiActivity()
        } else if (requestCode == SpeedPermissions.getRequestCodeWifiShare()) {
            QRActivity.start(requireActivity())
        }
    }

    /**
     * Refreshes Wi-Fi info and restarts the visible-time clock on every resume. It then redraws
     * the history badge from the stored count.
     */
    override fun onResume() {
        super.onResume()
        logDebugTagged("Lifecycle", "==onActivityCreated " + SpeedFragment::class.java.simpleName)
        viewModel.getWifiConnectInfo()
        showTime = System.currentTimeMillis()

        val toShowCount = PreferenceUtils.getInt(MeasureSpeedViewModel.KEY_SPEED_HISTORY, 0)
        if (toShowCount > 0) {
            historyViewNew?.visibility = View.VISIBLE
            // The badge is capped at two digits: 150 shows "99+", 5 shows "5". A count of 0 or
            // less hides it but keeps its space in the layout.
            historyViewNew?.text = if (toShowCount > 99) "99+" else toShowCount.toString()
        } else historyViewNew?.visibility = View.INVISIBLE
    }

    private var isStatistics = false
    /**
     * Each callback calls super, then re-reads Wi-Fi info. The result reaches the header through
     * the wifiConnectViewState observer.
     */
    private val wifiReceiver = object : WifiUtil.WifiStateReceiver() {
        override fun onNetworkStateChanged(netState: NetworkInfo.State) {
            super.onNetworkStateChanged(netState)
            viewModel.getWifiConnectInfo()
            logDebugTagged(TAG, "onCompletedWifiConnectedChanged")
        }

        override fun onWifiConnectionChanged() {
            super.onWifiConnectionChanged()
            viewModel.getWifiConnectInfo()
            logDebugTagged(TAG, "onWifiConnectedChanged")
        }

        override fun onWifiDisabled() {
            super.onWifiDisabled()
            viewModel.getWifiConnectInfo()
            logDebugTagged(TAG, "onWifiDisabled")
        }

        override fun onWifiEnabled() {
            super.onWifiEnabled()
            viewModel.getWifiConnectInfo()
            logDebugTagged(TAG, "onWifiEnabled")
        }
    }

    /**
     * Copies the title, message and message icon into the header view.
     */
    private fun updateConnectStateView(info: WifiConnectInfo) {
        mainOpenView?.updateState(
            info.title,
            info.msg,
            info.msgIcon
        )
    }

    override fun onStop() {
        logDebug("主页曝光 onStop")
        super.onStop()
    }

    /**
     * Looks up all views before the init steps, which use the lateinit fields. initBottomNav
     * creates the adapter that initViewModel's tool observer fills, so that order must stay.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logDebug("主页曝光 onViewCreated")
        nearbyPermsView = view.findViewById(R.id.nearbyPermsView)
        mainOpenView = view.findViewById(R.id.mainOpenView)
        mRippleView = view.findViewById(R.id.main_ripple)
        historyView = view.findViewById(R.id.historyView)
        historyViewNew = view.findViewById(R.id.historyView_new)
        mFloatingContainer = view.findViewById(R.id.floating_container)
        mIvSetting = view.findViewById(R.id.ivSetting)
        enterView = view.findViewById(R.id.enterView)
        mBottomRcy = view.findViewById(R.id.nav_recyclerView)
        mSheetBehaviorContent = view.findViewById(R.id.main_content)
        mTopConstraintLayout = view.findViewById(R.id.main_top)
        setToolbarMargin(view)
        initView()
        initBehavior()
        initBottomNav()
        initViewModel()
    }

    /**
     * Checks the GPS provider only. With it off, a dialog offers the location settings screen,
     * started as a new task. With it on, the Wi-Fi screen opens when the fragment is attached.
     */
    fun openWifiActivity() {
        val locationManager =
            MainApplication.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gps) {
            logError("请开启定位服务！")
            WifiDialog.show(
                activity,
                getString(R.string.tips),
                getString(R.string.open_location_hint),
                getString(R.string.open_location_operation),
                true
            ) {
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        } else {
            activity?.let { WifiActivity.start(it, IntentArgs()) }
        }
    }

    /**
     * Continues the permission request at once without showing any rationale.
     */
    fun showWhy(request: PermissionRequest) {
        request.proceed()
        logDebugTagged(TAG, " showWhy ")
    }

    /**
     * Long toast from the application context telling the user the permission could not be
     * obtained.
     */
    fun showDenied() {
        Toast.makeText(
            MainApplication.getAppContext(),
            getString(R.string.cannot_get_permissions),
            Toast.LENGTH_LONG
        ).show()
        logDebugTagged(TAG, " showDenied ")
    }

    /**
     * Opens this app's details page in system settings, where a permission that was denied for
     * good can be granted by hand.
     */
    fun showNeverAskAgain() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivity(intent)
        logDebugTagged(TAG, " showNeverAskAgain ")
    }

    /**
     * Open base with an empty notifyData, so the mToolboxAdapter field can call it. The anonymous
     * subclass in initBottomNav supplies the list handling.
     */
    open class ToolboxAdapter : BaseAdapter<ToolboxItem>() {
        open fun notifyData(items: ArrayList<ToolboxItem>) {}
    }

    /**
     * Reads a lateinit view, so it throws UninitializedPropertyAccessException if called before
     * onViewCreated.
     */
    val isGameBtnShowed: Boolean
        get() = mFloatingContainer.visibility == View.VISIBLE

    companion object {
        private val TAG: String = SpeedFragment::class.java.simpleName

        /**
         * Factory with no arguments, so nothing is placed in the fragment's arguments bundle.
         */
        fun create(): SpeedFragment {
            return SpeedFragment()
        }
    }
}
