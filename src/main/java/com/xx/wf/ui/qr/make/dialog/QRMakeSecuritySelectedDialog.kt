/*
 * A bottom sheet that lists five Wi-Fi security types. Tapping one publishes its label under
 * REQUEST_KEY as "wifi_security" and closes the dialog. The adapter is created in onCreate and
 * attached in onCreateView, which also binds the lateinit views. onResume runs after that, fills
 * the list and wires the clicks, so it depends on that view having been created.
 */
package com.xx.wf.ui.qr.make.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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
import com.wifispeed.check.R

class QRMakeSecuritySelectedDialog : DialogFragment() {

    private lateinit var mTitleView: TextView
    private lateinit var mBackView: TextView
    private lateinit var mRv: RecyclerView
    private var mAdapter: QRSecurityListAdapter? = null

    companion object {

        fun show(fmgr: FragmentManager) {
            QRMakeSecuritySelectedDialog().show(fmgr, "wifi_Security_selected")
        }

        const val REQUEST_KEY = "rk_QRMakeSecuritySelectedDialog"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAdapter = QRSecurityListAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.run {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (ex: Exception) {
            }
            window!!.run {
                // 获取和取消默认Dialog之间间隙
                decorView.setPadding(0, 0, 0, 0)
                attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.BOTTOM
                    windowAnimations = R.style.BottomDialogAnimation
                    setAttributes(this)
                }
                setBackgroundDrawable(ColorDrawable())
                // apply binds the lateinit views before the view is returned, so they are set
                // before onResume reads them.
                return inflater.inflate(R.layout.dialog_qrmack_selected, null).apply {
                    mRv = findViewById(R.id.qrmake_select_rv)
                    mTitleView = findViewById(R.id.qrmake_item_title)
                    mBackView = findViewById(R.id.qrmake_item_back)
                    mRv.apply {
                        layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
                        adapter = mAdapter
                    }
                }
            }
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        mTitleView.text = getString(R.string.qr_make_choose_security)
        // A new ArrayList is built on each resume, so submitList always receives a fresh instance
        // and diffs it against the previous one.
        val list = ArrayList<SecurityItem>()
        mAdapter?.run {
            // The order here fixes the positions, from 0 for the no-security entry to 4 for the
            // WPA3 entry, and onItemClick indexes this same list.
            list.add(SecurityItem(getString(R.string.qr_make_security_NO)))
            list.add(SecurityItem(getString(R.string.qr_make_security_WEP)))
            list.add(SecurityItem(getString(R.string.qr_make_security_WPA2_PSK)))
            list.add(SecurityItem(getString(R.string.qr_make_security_WPA23_PSK)))
            list.add(SecurityItem(getString(R.string.qr_make_security_WPA3_PSK)))
            submitList(list)
            // Assigning listener replaces the previous one, so clicks index only the list built on
            // the latest resume.
            listener = object : QRSecurityListAdapter.Listener {
                override fun onItemClick(position: Int) {

                    val item = list[position]
                    // 设置Fragment的结果.
                    // 额外数据以Bundle的形式写入.
                    setFragmentResult(REQUEST_KEY, Bundle().apply { putString("wifi_security", item.name) })
                    dismiss()
                }

            }
        }
        mBackView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }
}
