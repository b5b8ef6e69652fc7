/*
 * Shows the toolbox as a three-column grid of tiles backed by mToolItemsList. After the view is
 * created, the fragment observes the ViewModel's funNavViewState, then asks for the items. A
 * ToolboxUpdate replaces the list and redraws the whole grid. A tap picks a screen by the item's
 * key, logs some taps to analytics, marks the item used and rebinds its tile. The share-wifi tile
 * first requests location permission. The result goes to ToolboxPermissions. Public methods open
 * the QR screen, show a denial toast, proceed with a request, or open the app's settings page.
 */
package com.xx.wf.ui.main.toolbox

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventLogger
import permissions.dispatcher.PermissionRequest
import com.wifispeed.check.R
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseFragment
import com.xx.wf.BaseViewHolder
import com.xx.wf.DefaultItemClickListener
import com.xx.wf.IntentArgs
import com.xx.wf.application.MainApplication
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_secure.NetworkSecureActivity
import com.xx.wf.ui.network_squatter.SquatterActivity
import com.xx.wf.ui.network_speed.special.WebsiteSpeedTestActivity
import com.xx.wf.ui.qr.per.QRActivity
import com.xx.wf.ui.wifi.activity.WifiActivity
import util.StatusBarUtil
import permission.ToolboxPermissions

/**
 * 工具箱
 */
class ToolboxFragment : BaseFragment() {
    /**
     * getItemCount and onBindViewHolder read this list directly, so any change to it must be
     * followed by a notify call, as the observer does.
     */
    private val mToolItemsList = ArrayList<ToolboxItem>()
    /**
     * Null until onViewCreated. Every use goes through a safe call.
     */
    private var mRecyclerView: RecyclerView? = null
    private var mToolItem: ToolboxItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_toolbox, container, false)
    }

    private val viewModel: ToolboxViewModel by viewModels()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before initView, which sets up the grid through mRecyclerView. If the id
        // is missing, the grid is never configured.
        mRecyclerView = view.findViewById(R.id.toolbox_recyclerView)
        view.findViewById<TextView>(R.id.tvTitle)?.let {
            // The title is padded down by the status bar height. Any exception leaves the title
            // unpadded.
            try {
                val sbHeight = StatusBarUtil.getStatusBarHeight(requireActivity())
                it.setPadding(0, sbHeight, 0, 0)
            } catch (e: Exception) {
            }
        }
        initView()

        // The observer is bound to the hosting activity's lifecycle, not the fragment's view. Only
        // a ToolboxUpdate from consume() changes the grid. Any other value is ignored.
        viewModel.funNavViewState.observe(requireActivity()) { update ->
            when (val action = update.consume()) {
                is ToolboxUpdate -> {
                    // The list is refilled in place, because the adapter holds no copy and reads
                    // this same list.
                    mToolItemsList.run {
                        clear()
                        addAll(action.items)
                    }
                    mRecyclerView?.adapter?.notifyDataSetChanged()
                }
                else -> {}
            }

        }
        // The grid stays empty until the ViewModel delivers an update.
        viewModel.getToolboxItems()
    }

    private fun initView() {
        mRecyclerView?.run {
            // Items fill row by row. For example, 8 items give rows of 3, 3 and 2.
            layoutManager = GridLayoutManager(requireActivity(), 3)
            val adapter = object : BaseAdapter<ToolboxItem>() {
                override fun getItemCount(): Int {
                    return mToolItemsList.size
                }

                override fun onBindViewHolder(holder: BaseViewHolder<ToolboxItem>, position: Int) {
                    super.onBindViewHolder(holder, position)
                    holder.setData(mToolItemsList[position], position, this)
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): BaseViewHolder<ToolboxItem> {
                    val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.grid_item, parent, false)
                    return object : BaseViewHolder<ToolboxItem>(view) {
                        val mTitle = itemView.findViewById<TextView>(R.id.fun_title)
                        val mIcon = itemView.findViewById<ImageView>(R.id.fun_icon)
                        val mLock = itemView.findViewById<ImageView>(R.id.fun_ad)
                        val mNew = itemView.findViewById<TextView>(R.id.fun_new)
                        override fun setData(
                            t: ToolboxItem,
                            position: Int,
                            adapter: BaseAdapter<ToolboxItem>
                        ) {
                            // The item is first passed to BaseViewHolder's one-argument setData,
                            // then the views are filled. title and icon are resource ids.
                            setData(t)
                            mTitle.text = view.resources.getString(t.title)
                            mIcon.setImageResource(t.icon)
                            // 1: new badge, 2: locked, 3: neither
                            when (t.state) {
                                // Every branch sets both badges, because holders are recycled. A
                                // state outside 1 to 3 keeps whatever visibility the holder's
                                // previously bound item left.
                                2 -> {
                                    mNew.visibility = View.GONE
                                    mLock.visibility = View.VISIBLE
                                }
                                1 -> {
                                    mLock.visibility = View.GONE
                                    mNew.visibility = View.VISIBLE
                                }
                                3 -> {
                                    mLock.visibility = View.GONE
                                    mNew.visibility = View.GONE
                                }
                                else -> {
                                    // nothing
                                }
                            }
                        }
                    }
                }
            }
            adapter.setOnItemClickListener(object :
                DefaultItemClickListener<ToolboxItem>() {
                override fun onItemClick(position: Int, item: ToolboxItem?) {
                    // A null item ends the tap here: nothing is logged, opened or marked.
                    if (item == null) return
                    mToolItem = item
                    // The "fun_security" key logs "diagnosis" and opens NetworkSecureActivity; the
                    // nearby, optimization, detector and share keys open their own screens. Every
                    // other item logs its route and is passed to WebsiteSpeedTestActivity.
                    if (item.key == "fun_security") {
                        EventLogger.logEvent(
                            "funclick_click", mutableMapOf(
                                "content_id" to "diagnosis"
                            )
                        )
                        // This branch skips the launch when detached. The other branches use
                        // requireActivity, which throws if there is no activity.
                        activity?.let {
                            NetworkSecureActivity.start(it, IntentArgs())
                        }
                    } else if (item.key == "fun_nearby") {
                        WifiActivity.start(requireActivity(), IntentArgs())
                    } else if (item.key == "fun_optimization") {
                        NetworkOptimizationActivity.start(requireActivity(), IntentArgs())
                    } else if (item.key == "fun_detector") {
                        SquatterActivity.start(requireActivity())
                    } else if (item.key == "fun_share_wifi") {
                        // The location permission comes first; ToolboxPermissions then opens QR.
                        requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 0)
                    } else {
                        EventLogger.logEvent(
                            "funclick_click", mutableMapOf(
                                "content_id" to item.analyticsId
                            )
                        )
                        // The tapped item itself is handed to the speed test screen.
                        WebsiteSpeedTestActivity.start(requireActivity(), item, IntentArgs())
                    }
                    // This runs after every branch, including share-wifi, where so far only a
                    // permission has been requested. The tile is then rebound at its position.
                    item.markUsed()
                    adapter.notifyItemChanged(position)
                }
            })
            // Inside run this is the same RecyclerView, so the adapter is set on the grid being
            // configured.
            mRecyclerView?.adapter = adapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Each tile gets 1 pixel on every side. Neighbouring tiles end up 2 pixels
                    // apart, and the grid's outer edge is 1 pixel.
                    outRect.set(1, 1, 1, 1)
                }
            })
        }
    }

    fun locationPermission() {
        // Opens the QR screen. Nothing in this class calls it directly.
        QRActivity.start(requireActivity())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 0 from the share-wifi tap arrives here. The grant results go to
        // ToolboxPermissions.
        ToolboxPermissions.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun showDenied() {
        // The application context is used, so the toast does not depend on this fragment's
        // activity.
        Toast.makeText(
            MainApplication.getAppContext(),
            getString(R.string.cannot_get_permissions),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showWhy(request: PermissionRequest) {
        // Proceeds with the request straight away; no rationale is shown first.
        request.proceed()
    }

    fun showNeverAskAgain() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A "package" URI with this app's name makes the settings screen open this app's details
        // page.
        intent.data = Uri.fromParts("package", requireActivity().packageName, null)
        startActivity(intent)
    }

    companion object {
        const val TAG = "ToolboxFragment"

        @JvmStatic
        fun newInstance(): ToolboxFragment {
            return ToolboxFragment().apply {
                // An empty Bundle is set. Nothing in this class reads arguments.
                arguments = Bundle()
            }
        }
    }
}
