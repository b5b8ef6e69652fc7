/*
 * Shows the result of a network device scan: a header with device counts, a retest link and an ad
 * slot, above an expandable device list whose groups come from the view model. onViewCreated
 * registers with EventBus, reads the device list from the arguments, builds the views, then wires
 * the view model, which prepends the own device, updates the counts and classifies the list. The
 * first classification result expands group 0. A tap on a device stores its positions and opens
 * ChangeDeviceInfoActivity, and a later UpdateDeviceInfosEvent applies the change at those stored
 * positions and refreshes the counts.
 */
package com.xx.wf.ui.network_squatter

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.analytics.EventLogger
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.application.MainApplication
import com.xx.wf.common.utils.clickWithTrigger
import com.xx.wf.ui.network_squatter.model.DeviceInfo
import com.xx.wf.ui.network_squatter.vm.SquatterResultFragmentViewModel
import com.xx.wf.ui.privacy.PrivacyWebFragment
import com.xx.wf.ui.view.floatlistview.FloatingGroupExpandableListView
import expandable.ExpandableAdapterWrapper
import listener.DeviceItemClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.xx.wf.common.utils.DensityUtils
import wifi.device.ResetDetectorEvent
import wifi.device.UpdateDeviceInfosEvent

class SquatterResultFragment : Fragment() {
    /**
     * Filled from the arguments in onViewCreated. The own device is inserted at index 0, and every
     * count shown in the header is taken from this list.
     */
    private var deviceInfos: MutableList<DeviceInfo>? = null
    private var tv_check_research: TextView? = null
    private var tv_device_num: TextView? = null
    private var tv_known_device_num: TextView? = null
    private var tv_unknown_device_num: TextView? = null
    private var rv_devices: FloatingGroupExpandableListView? = null
    private var squatter_ad_native: NativeAdContainer? = null

    private var header: View? = null

    private var mAdapter: DeviceInfoExpandableAdapter? = null

    private var ivBack: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvUnit: TextView? = null

    /**
     * mPosition and mSecondPosition hold the positions of the last tapped item, for
     * onEventMainThread to pass to changeInfo. If the event arrives before any tap, both are still
     * 0.
     */
    private var mPosition: Int = 0
    private var mSecondPosition: Int = 0
    /**
     * Makes sure group 0 is expanded only on the first classifyState emission, so later
     * reclassifications leave the user's expand state alone.
     */
    private var needExpand = true

    private val squatterResultFragmentViewModel by viewModels<SquatterResultFragmentViewModel>()

    companion object {
        const val key = "DeviceInfo"

        const val TAG = "SquatterResultFragment"

        @JvmStatic
        fun newInstance(list: ArrayList<DeviceInfo>): SquatterResultFragment {
            return SquatterResultFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(key, list)
                }
            }
        }
    }

    private fun initVM() {
        // The activity is the lifecycle owner here, so these observers follow the activity's
        // lifecycle rather than this fragment's view.
        squatterResultFragmentViewModel.ownDevice.observe(requireActivity(), Observer {
            // A null emission is ignored. Otherwise the own device goes first, so 5 scanned
            // devices show a total of 6.
            deviceInfos?.add(0, it ?: return@Observer)
            tv_device_num?.text = deviceInfos?.size.toString()
            tv_known_device_num?.text = squatterResultFragmentViewModel.countKnownDevice(deviceInfos).toString()
            tv_unknown_device_num?.text = squatterResultFragmentViewModel.countUnknownDevice(deviceInfos).toString()

            // Runs after the insertion, so the own device is included in the groups.
            squatterResultFragmentViewModel.classifyDevices(deviceInfos)
        })

        squatterResultFragmentViewModel.classifyState.observe(requireActivity(), Observer {
            if (needExpand) {
                rv_devices?.expandGroup(0)
                needExpand = false
            }
        })
        // Called only after both observers are attached, so its result reaches them.
        squatterResultFragmentViewModel.addOwnDevice()
    }

    fun getDeviceInfos(): List<DeviceInfo>? {
        return deviceInfos
    }

    fun setDeviceInfos(deviceInfos: MutableList<DeviceInfo>?) {
        this.deviceInfos = deviceInfos
    }

    fun initView() {
        // Inflated with no parent, because it is attached to the list later through addHeaderView.
        header = LayoutInflater.from(activity).inflate(R.layout.fragment_squatter_result_header, null)
        header?.apply {
            squatter_ad_native = header?.findViewById(R.id.squatter_ad_native)
            tv_device_num = header?.findViewById(R.id.tv_device_num)
            tv_known_device_num = header?.findViewById(R.id.tv_known_device_num)
            tv_unknown_device_num = header?.findViewById(R.id.tv_unknown_device_num)
            tv_check_research = header?.findViewById(R.id.tv_check_research)
        }
        view?.apply {
            ivBack = findViewById(R.id.ivBack)
            tvTitle = findViewById(R.id.tvTitle)
            rv_devices = findViewById(R.id.rv_devices)
            tvUnit = findViewById(R.id.tvUnit)
        }
        ivBack?.setOnClickListener { squatterResultFragmentViewModel.tryShowAd(requireActivity()) }
        tvTitle?.text = getString(R.string.squatter_check)

        rv_devices?.visibility = View.VISIBLE
        rv_devices?.setGroupIndicator(null)
        rv_devices?.overScrollMode = View.OVER_SCROLL_NEVER
        // The adapter shares the view model's dataGroup, so notifyDataSetChanged after changeInfo
        // shows the edited data. No adapter is built when the context is null.
        mAdapter = context?.let { context ->
            DeviceInfoExpandableAdapter(
                rv_devices!!,
                squatterResultFragmentViewModel.dataGroup,
                context
            )
        }
        rv_devices?.setAdapter(ExpandableAdapterWrapper(mAdapter))
        rv_devices?.isNestedScrollingEnabled = false
        rv_devices?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
        // Called after setAdapter, so the counts and the ad appear as the first row of the
        // scrolling list.
        rv_devices?.addHeaderView(header)

        mAdapter?.setOnItemClickListener(object : DeviceItemClickListener<DeviceInfo> {
            // The positions are kept because the edit result arrives later as an event, not as a
            // return value.
            override fun onItemClick(item: DeviceInfo, position: Int, secondPosition: Int) {
                mPosition = position
                mSecondPosition = secondPosition

                activity?.let {
                    ChangeDeviceInfoActivity.start(it, item)
                }
            }
        })
        // The retest link logs the click, closes the host activity, then posts ResetDetectorEvent.
        tv_check_research?.clickWithTrigger(3000L) {
            EventLogger.logEvent("detector_result_click", mutableMapOf("content_id" to "retest"))
            activity?.finish()
            MainApplication.postEvent(ResetDetectorEvent())
        }

        tvUnit?.visibility = View.VISIBLE
        tvUnit?.text = context?.resources?.getString(R.string.help).toString()

        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to 14dp square
        // first.
        val drawable: Drawable = resources.getDrawable(R.drawable.icon_squatter_help)
        drawable.setBounds(
            0,
            0,
            DensityUtils.dp2px(14f),
            DensityUtils.dp2px(14f)
        )
        val padding = DensityUtils.dp2px(10f)
        drawable.getPadding(Rect(0, 0, padding, 0))
        tvUnit?.setCompoundDrawables(drawable, null, null, null)
        // Adds 8dp between the help icon and the "help" text.
        tvUnit?.compoundDrawablePadding = DensityUtils.dp2px(8f)
        tvUnit?.clickWithTrigger {
            EventLogger.logEvent("detector_result_click", mutableMapOf("content_id" to "help"))
            onSquatterHint()
        }
    }

    private fun onSquatterHint() {
        // Shows the help page as a PrivacyWebFragment dialog in the child fragment manager. Its
        // agree callback does nothing here.
        val websiteUrl: String = getString(R.string.squatter_url)
        val summary: String = getString(R.string.privacy_squatter)
        PrivacyWebFragment.newInstance(websiteUrl, summary, object : PrivacyWebFragment.PrivacyAgreeCallback {
            override fun onAgree() {

            }
        }).show(childFragmentManager, PrivacyWebFragment.Companion.javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_squatter_result, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because it touches the adapter and the header views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UpdateDeviceInfosEvent) {
        Logger.logDebugTagged(TAG, "UpdateDeviceInfosEvent.   ")
        // Updates the entry picked by the most recent tap, then the list and the known/unknown
        // counts are refreshed from it.
        squatterResultFragmentViewModel.changeInfo(mPosition, mSecondPosition)
        mAdapter?.notifyDataSetChanged()
        tv_known_device_num?.text = squatterResultFragmentViewModel.countKnownDevice(deviceInfos).toString()
        tv_unknown_device_num?.text = squatterResultFragmentViewModel.countUnknownDevice(deviceInfos).toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

        // Must be set before initVM, whose observer inserts into this list.
        deviceInfos = arguments?.getParcelableArrayList(key)
        // initView runs before initVM because the observers write to the header views and
        // rv_devices, which initView assigns.
        initView()
        initVM()
        // Runs after initView, because squatter_ad_native is only looked up there.
        squatterResultFragmentViewModel.loadNativeAd(requireActivity(), squatter_ad_native)
    }
}
