/*
 * Shows a bottom-anchored dialog that lets the user pick a Wi-Fi network name and hands it back to
 * the host fragment. onCreate gets the Wi-Fi system service and creates the adapter, and
 * onCreateView styles the window and attaches that adapter to the RecyclerView. On each onResume
 * the title reflects location permission, and a background task builds the rows: a manual-entry
 * row first, then the filtered scan SSIDs. The rows reach the adapter on the UI thread. A tap
 * returns the SSID under REQUEST_KEY as "param_ssid" and dismisses the dialog; the manual row
 * first opens QRMakeInputDialog to collect the name.
 */
package com.xx.wf.ui.qr.make.dialog

import android.Manifest
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import permissions.dispatcher.PermissionUtils
import com.wifispeed.check.R
import com.xx.wf.common.asynctask.TaskScheduler
import com.xx.wf.common.wifi.WifiUtil

class QRMakeWifiSelectedDialog : DialogFragment() {

    companion object {
        /**
         * The host must listen for a fragment result under this key to receive the chosen SSID.
         */
        const val REQUEST_KEY = "rk_QRMakeWifiSelectedDialog"
        fun show(fmgr: FragmentManager) {
            QRMakeWifiSelectedDialog().show(fmgr, "wifi_selected")
        }
    }

    private lateinit var mRv: RecyclerView
    private lateinit var mTitleView: TextView
    private lateinit var mBackView: TextView

    /**
     * Read only inside the background task in onResume to fetch the cached scan results.
     */
    private var mWifiManager: WifiManager? = null
    /**
     * Created in onCreate so it already exists when onCreateView attaches it and when the
     * background task submits rows.
     */
    private var mAdapter: QRMakeListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        val ctx = activity?.applicationContext
        val service =
            if (activity == null || ctx == null) null else ctx.getSystemService(Context.WIFI_SERVICE)
        mWifiManager = service as WifiManager
        mAdapter = QRMakeListAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Content is built only when a Dialog object exists; otherwise null is returned.
        val dialog = dialog
        if (dialog != null) {
            try {
                // requestWindowFeature throws once content has been added, so the failure is
                // swallowed and styling continues.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (e: Exception) {
            }
            val window = dialog.window!!
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            lp.windowAnimations = R.style.BottomDialogAnimation
            // The attributes are assigned back so the window applies the full width, content
            // height, bottom gravity and slide animation.
            window.attributes = lp
            // A ColorDrawable with the default colour is transparent, which replaces the stock
            // dialog frame so only the layout's own background shows.
            window.setBackgroundDrawable(ColorDrawable())
            val view = inflater.inflate(R.layout.dialog_qrmack_selected, null)
            mRv = view.findViewById(R.id.qrmake_select_rv)
            mTitleView = view.findViewById(R.id.qrmake_item_title)
            mBackView = view.findViewById(R.id.qrmake_item_back)
            mRv.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            mRv.adapter = mAdapter
            return view
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        // Scan results generally need fine location permission, so the title switches to the
        // failure text when the list is likely empty.
        val hasPermission =
            PermissionUtils.hasSelfPermissions(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        if (hasPermission) {
            mTitleView.text = getString(R.string.qr_make_dialog_selectwifi)
        } else {
            mTitleView.text = getString(R.string.qr_make_dialog_selectwifi_fail)
        }
        // Row 0 is the editable manual-entry row and the scanned SSIDs follow, so a tap position
        // maps straight into this list.
        val list = mutableListOf<MakeItem>()
        list.add(
            0, MakeItem(
                getString(R.string.qr_make_enter),
                true
            )
        )
        TaskScheduler.execute {
            // Takes the results of the last scan without starting a new one, and falls back to an
            // empty list when there is no manager.
            val scanResults = mWifiManager?.scanResults ?: ArrayList()
            val filteredResults = WifiUtil.filterScanResults(scanResults)
            for (item in filteredResults) {
                list.add(MakeItem(item.SSID, false))
            }
            // When the fragment has detached in the meantime, activity is null and the built list
            // is dropped.
            val activity = activity
            activity?.runOnUiThread {
                val adapter = mAdapter
                if (adapter == null) return@runOnUiThread
                adapter.submitList(list)
                // The listener indexes the same list that was submitted, so position 0 opens
                // manual entry and position 1 returns the first filtered SSID.
                adapter.listener = (object : QRMakeListAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        val item = list[position]
                        if (item.editable) {
                            //自定义填写
                            childFragmentManager.setFragmentResultListener(
                                "ssid",
                                requireActivity()
                            ) { requestKey, result ->
                                if (requestKey == "ssid") {
                                    val value = result.getString("param_value")
                                    // Empty or null input sends nothing and keeps this dialog
                                    // open.
                                    if (!TextUtils.isEmpty(value)) {
                                        val bundle = Bundle()
                                        bundle.putString("param_ssid", value)
                                        // The payload has the same shape as the scan-row branch,
                                        // so the host reads "param_ssid" in both cases.
                                        setFragmentResult(REQUEST_KEY, bundle)
                                        dismiss()
                                    }
                                }
                            }
                            // The request key "ssid" matches the listener registered just above,
                            // which must exist before the input dialog can deliver its
                            // "param_value".
                            QRMakeInputDialog.show(
                                childFragmentManager,
                                getString(R.string.qr_make_enter),
                                getString(R.string.qr_make_enter_wifi_hint),
                                "ssid"
                            )
                        } else {
                            val bundle = Bundle()
                            bundle.putString("param_ssid", item.ssid)
                            setFragmentResult(REQUEST_KEY, bundle)
                            dismiss()
                        }
                    }
                })
            }
        }

        // Dismisses without setting any result, so the host gets nothing.
        mBackView.setOnClickListener {
            dismiss()
        }
    }
}
