/*
 * Shows the Wi-Fi networks nearby in a list. Receivers registered on the application in initData
 * feed it: scan-result broadcasts rebuild the rows, and location-mode changes show or remove an
 * ExceptionFragment overlay. Each rebuild makes one WIFI row per filtered ScanResult and adds a
 * native ad row first when an ad loads. Tapping a row opens an info dialog, then either connects a
 * saved network or asks for a password. Either result calls locationPermission, which clears the
 * screen and starts a new scan whose broadcast refills it. onDestroy must unregister both
 * receivers that initData registers.
 */
package com.xx.wf.ui.wifi.activity

import ads.AdDisplay
import adlistener.AdRequestListener
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventLogger
import app.wifi.ui.WifiInfoDialog
import app.wifi.ui.WifiPwdDialog
import base64.Logger
import com.airbnb.lottie.LottieAnimationView
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseActivity
import com.xx.wf.DefaultItemClickListener
import com.xx.wf.IntentArgs
import com.xx.wf.ads.controller.AdController
import com.xx.wf.application.MainApplication
import com.xx.wf.common.wifi.WifiConnector
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.ui.exception.ExceptionFragment
import com.xx.wf.ui.wifi.adapter.WifiAdapter
import permission.WifiPermissions
import util.StatusBarUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import permissions.dispatcher.PermissionRequest

/**
 * View fields are nullable and filled by initView, and every use goes through ?., so a call that
 * comes before they are set does nothing instead of crashing.
 */
class WifiActivity : BaseActivity() {

    companion object {
        val TAG = WifiActivity::class.java.simpleName

        const val FUN_TYPE = "fun_type"

        //wifi 加速 开关选项
        const val TYPE_FUN_WIFI_BOOST = 1
        const val TYPE_FUN_OPEN_WIFI = 2
        const val TYPE_FUN_CONNECT_WIFI = 3

        /**
         * 启动 Activity
         *
         * @param activity 源 Activity
         * @param args     页面跳转参数
         */
        fun start(activity: Activity, args: IntentArgs) {
            // The IntentArgs travels under the key "args", which initData reads back with
            // getParcelableExtra, so both places must use the same key.
            val intent = Intent(activity, WifiActivity::class.java)
            intent.putExtra("args", args)
            activity.startActivity(intent)
        }
    }

    /**
     * Assigned once in initData before either receiver is registered, so receiver callbacks never
     * see it uninitialized.
     */
    private lateinit var mWifiManager: WifiManager

    private val mWifiStateReceiver = WifiStateReceiver()
    private var loadingProgress: LottieAnimationView? = null
    private var rcvWiFy: RecyclerView? = null
    private var tvCount: TextView? = null
    /**
     * The adapter is built around this exact list, so it is cleared and refilled in place and
     * never replaced, which keeps the adapter and the count reading the same rows.
     */
    private val mWifiList: ArrayList<NearbyWiFiInfo> = ArrayList()


    private var ivBack: ImageView? = null

    private var mWifiAdapter: WifiAdapter? = null
    private var tvTitle: TextView? = null
    private var tvCheckBack: TextView? = null
    /**
     * True when launched with isPush set, and set again whenever the user taps tvCheckBack.
     */
    private var isLoad = true
    private var mCacheAd: AdDisplay? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_wifi
    }

    override fun initData() {
        val intentArgs = intent.getParcelableExtra<IntentArgs?>("args")
        // False when the extra is missing or isPush is not true.
        isLoad = intentArgs?.isPush == true

        // Taken from the application context, so the manager is not bound to this activity
        // instance.
        mWifiManager =
            MainApplication.app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Adding scan results to the Wi-Fi state filter lets one receiver handle both. It is
        // registered on the application, so onDestroy must unregister it from the application too.
        val stateIntentFilter: IntentFilter = WifiUtil.createStateIntentFilter()
        stateIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        MainApplication.app.registerReceiver(mWifiStateReceiver, stateIntentFilter)


        // This filter drives gpsStateReceiver, which toggles the exception overlay as location is
        // switched on or off.
        val filter = IntentFilter()
        filter.addAction("android.location.MODE_CHANGED")
        MainApplication.app.registerReceiver(gpsStateReceiver, filter)

        // Runs after both receivers are registered, so broadcasts that follow the check are
        // already observed.
        WifiPermissions.checkLocationPermission(this)
        cacheBackAd()
    }

    private fun cacheBackAd() {
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initEvent() {
        ivBack?.setOnClickListener {
            // Guards against a click delivered after the activity is already destroyed.
            if (!this.isDestroyed) {
                finish()
            }
        }

        // Repeats the permission check that initData runs, with isLoad forced to true.
        tvCheckBack?.setOnClickListener {
            // 检测权限
            isLoad = true
            WifiPermissions.checkLocationPermission(this)
        }


    }

    override fun initView() {
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        tvCheckBack = findViewById(R.id.tvCheckBack)
        loadingProgress = findViewById(R.id.loadingProgress)
        tvCount = findViewById(R.id.tvCount)
        rcvWiFy = findViewById(R.id.rcvWiFy)

        tvTitle?.setText(R.string.wifi_nearby_wify)
        EventLogger.logEvent(
            "inside_view", LinkedHashMap<String, String>().apply { put("content_type", "nearby") }
        )
        val headerRoot =
            findViewById<FrameLayout>(R.id.includeHeader)
        headerRoot?.setPadding(
            0,
            StatusBarUtil.getStatusBarHeight(this),
            0,
            0
        )
    }

    /**
     * The on, off and connection callbacks only refresh configWifiState. The list itself is
     * rebuilt only from scan-result broadcasts.
     */
    inner class WifiStateReceiver : WifiUtil.WifiStateReceiver() {
        override fun onWifiConnectionChanged() {
            super.onWifiConnectionChanged()
            configWifiState()
        }

        override fun onWifiDisabled() {
            super.onWifiDisabled()
            configWifiState()
        }

        override fun onWifiEnabled() {
            super.onWifiEnabled()
            configWifiState()
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            Logger.logErrorTagged(TAG, "onReceive action = ${intent.action}")
            // Scan results return early here, so the base class never sees them. Every other
            // action from the state filter goes on to super.onReceive.
            if (intent.action == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {
                notifyWifiScanResultChanged()
                return
            }
            super.onReceive(context, intent)
        }
    }

    /**
     * Reads the connected SSID and connection state, but only the connection flag reaches the log.
     */
    private fun configWifiState() {
        mWifiManager.isWifiEnabled
        val wifiSsid: String = WifiUtil.getConnectedSsid()
        val wifiConnected: Boolean = WifiUtil.isWifiConnected()

        Logger.logDebugTagged(TAG, "configWifiState isWifiConnected = $wifiConnected")
    }

    private fun setWifiEnable() {
        Logger.logDebugTagged(TAG, " setWifiEnable ${!mWifiManager.isWifiEnabled}")
        // Writes only when Wi-Fi is off, so a call with Wi-Fi already on changes nothing.
        if (!mWifiManager.isWifiEnabled) {
            mWifiManager.isWifiEnabled = true
        }
    }


    val gpsStateReceiver = GPSStateReceiver()

    inner class GPSStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            Logger.logErrorTagged(TAG, "GPSStateReceiver onReceive action = ${intent.action}")
            val action = intent.action
            // GPS state is read from LocationManager on each mode change, not from the intent.
            // When GPS is off the overlay is shown; when it is on the overlay is removed and the
            // list rebuilt.
            if (action == "android.location.MODE_CHANGED") {
                var gpsEnabled =
                    (MainApplication.getAppContext()
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (!gpsEnabled) {
                    openExceptionFragment()
                } else {
                    exitExceptionFragment()
                    // exitExceptionFragment always sets the field to null, so this check passes
                    // every time the GPS-on branch runs and a rebuild follows.
                    if (null == exceptionFragment) {
                        notifyWifiScanResultChanged()
                    }
                }
            }
        }

    }

    private fun notifyWifiScanResultChanged() {
        Logger.logDebugTagged(
            TAG,
            "notifyWifiScanResultChanged mWifiManager.scanResults :  size : ${WifiUtil.filterScanResults(
                mWifiManager.scanResults
            )}"
        )
        // The emitter fires only from the ad callbacks, so the list reaches the subscriber after
        // the native ad request has either loaded or failed.
        Observable.create<ArrayList<NearbyWiFiInfo>> { emitter ->
            val wifiList: ArrayList<NearbyWiFiInfo> = ArrayList()
            val scanResults = mWifiManager.scanResults
            for (scanResult: ScanResult in WifiUtil.filterScanResults(scanResults)) {
                val wifiInfo = NearbyWiFiInfo(NearbyWiFiInfo.ITEM_TYPE.WIFI)
                wifiInfo.scanResult = scanResult
                wifiList.add(wifiInfo)
            }
            // Here this is the activity, since the Kotlin lambda passed to create has no receiver
            // of its own.
            AdController.getInstance().loadAd(AdPositionM.createNative(this), object : AdRequestListener<AdDisplay> {
                override fun onAdFailed(code: Int) {
                    emitter.onNext(wifiList)
                }

                override fun onAdLoaded(ad: AdDisplay) {
                    val wifiInfo = NearbyWiFiInfo(NearbyWiFiInfo.ITEM_TYPE.NATIVE)
                    wifiInfo.extra = ad
                    // Index 0 puts the ad row above all network rows.
                    wifiList.add(0, wifiInfo)
                    emitter.onNext(wifiList)
                }
            })
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ArrayList<NearbyWiFiInfo>> {

                mWifiList.clear()
                mWifiList.addAll(it)


                // The adapter and its click listener are created only on the first emission. Later
                // emissions just pass the refilled list to notifyDataChange.
                if (null == mWifiAdapter) {
                    mWifiAdapter = WifiAdapter(mWifiList)
                    rcvWiFy?.adapter = mWifiAdapter
                    mWifiAdapter?.setOnItemClickListener(object : DefaultItemClickListener<NearbyWiFiInfo>() {
                        override fun onItemClick(position: Int, data: NearbyWiFiInfo?) {
                            // Rows with a null scanResult are ignored. The native ad row built
                            // above never has one assigned.
                            data?.scanResult?.let {
                                WifiInfoDialog(this@WifiActivity, it).apply {
                                    show()
                                    setDismissListener(object : WifiInfoDialog.OnDismissListener {
                                        @SuppressLint("MissingPermission")
                                        override fun onDismiss(connect: Boolean) {
                                            // Networks already saved skip the password dialog and
                                            // connect as stored. Otherwise the password dialog is
                                            // shown. Either result, success or not, starts a
                                            // rescan through locationPermission.
                                            if (WifiUtil.getSavedSsids().contains(it.SSID)) {
                                                WifiConnector.getInstance().connect(it.SSID, "", object : WifiConnector.ConnectListener {
                                                    override fun onResult(success: Boolean) {
                                                        locationPermission()
                                                    }
                                                })
                                            } else {
                                                var toConnectDialog = WifiPwdDialog(
                                                    this@WifiActivity,
                                                    it
                                                )
                                                toConnectDialog.show()
                                                toConnectDialog.setResultListener(object :
                                                    WifiPwdDialog.PwdResultListener {
                                                    override fun onResult(success: Boolean) {
                                                        locationPermission()
                                                    }
                                                })
                                            }

                                        }
                                    })
                                }
                            }
                        }
                    })
                } else {
                    mWifiAdapter?.notifyDataChange(mWifiList)
                }
                // Only WIFI rows are counted, so the ad row is left out. For example, three
                // filtered networks plus a loaded ad give four rows, but the count shows 3.
                tvCount?.text = "${mWifiList.count { it.itemType == NearbyWiFiInfo.ITEM_TYPE.WIFI }}"
                // Stops the spinner that locationPermission starts, even when the list that
                // arrives is empty.
                loadingProgress?.let {
                    it.visibility = View.INVISIBLE
                    it.cancelAnimation()
                }
            }, ScanErrorHandler, {
                Logger.logDebugTagged(TAG, "附近wifi 更新完成")
            })

    }

    /**
     * A single stateless object serves as the error consumer for every rebuild.
     */
    private object ScanErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.logDebugTagged(TAG, "附近wifi 更新异常")
        }
    }


    fun locationPermission() {
        // runOnUiThread lets callers on any thread use this method, such as the connect and
        // password result callbacks. The list is emptied, the count set to "0" and the spinner
        // started before startScan. The next scan-result broadcast then fills a cleared screen
        // through notifyWifiScanResultChanged.
        runOnUiThread(java.lang.Runnable {
            mWifiList.clear()
            mWifiAdapter?.notifyDataChange(mWifiList)
            tvCount?.text = "0"
            loadingProgress?.let {
                it.visibility = View.VISIBLE
                it.playAnimation()
            }

            mWifiManager.startScan()
            configWifiState()
        })
    }

    /**
     * Non-null only while an overlay added by openExceptionFragment is attached. It also guards
     * against adding a second overlay.
     */
    private var exceptionFragment: ExceptionFragment? = null

    fun openExceptionFragment() {
        if (null == exceptionFragment) {
            // create may return null. In that case nothing is added and the field stays null, so
            // the next GPS-off broadcast tries again.
            exceptionFragment =
                ExceptionFragment.create(
                    1,
                    getString(R.string.wifi_nearby_wify)
                ).also {
                    it?.let {
                        // commitAllowingStateLoss lets this run from a broadcast that arrives
                        // after state has been saved, where commit would throw.
                        supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(android.R.id.content, it).commitAllowingStateLoss()
                    }
                }
        }
    }

    fun exitExceptionFragment() {
        if (null != exceptionFragment) {
            var transaction =
                supportFragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction?.let {
                it.remove(exceptionFragment!!).commitAllowingStateLoss()
            }
        }
        // Cleared even when nothing was attached, so the next openExceptionFragment always builds
        // a fresh overlay.
        exceptionFragment = null
    }


    override fun onDestroy() {
        super.onDestroy()
        // Both receivers were registered on the application, not the activity, so without these
        // calls they would keep calling into this destroyed activity.
        MainApplication.app.unregisterReceiver(mWifiStateReceiver)
        MainApplication.app.unregisterReceiver(gpsStateReceiver)
    }


    override fun onResume() {
        super.onResume()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The base handling runs first, then the result goes to WifiPermissions together with this
        // activity.
        WifiPermissions.onRequestPermissionsResult(this, requestCode, grantResults)
    }


    fun showWhy(request: PermissionRequest) {
        // The request proceeds at once, with no rationale shown to the user first.
        request.proceed()
        Logger.logDebugTagged(TAG, " showWhy ")
    }


    fun showDenied() {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(
            MainApplication.app,
            getString(R.string.cannot_get_permissions),
            Toast.LENGTH_LONG
        ).show()
        Logger.logDebugTagged(TAG, " showDenied ")
    }


    fun showNeverAskAgain() {
        // Opens this app's page in system settings, so the user can change its permissions there.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
        Logger.logDebugTagged(TAG, " showNeverAskAgain ")
    }
}
