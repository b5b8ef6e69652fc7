/*
 * Shows a static dialog fragment with a close button and an OK button, both of which just dismiss
 * it. The companion show creates it with an empty arguments bundle under the tag "wifi_exchange".
 */
package com.xx.wf.ui.home.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.wifispeed.check.R
import com.xx.wf.BaseDialogFragment

class ExchangeDiamondsForGoldcoinsDialog : BaseDialogFragment() {
    companion object{

        fun show(fmgr: FragmentManager){
            ExchangeDiamondsForGoldcoinsDialog().apply {
                arguments = Bundle().apply {

                }
            }.show(fmgr,"wifi_exchange")
        }
    }
    private val TAG = "ExchangeDiamondsForGoldcoinsDialog"
    private lateinit var mCloseBtn: ImageView
    private lateinit var mOKBtn: ConstraintLayout
    override fun getAnimId(): Int {
        return R.style.dialogAnimation
    }

    override val layoutId: Int get() {
        return R.layout.dialog_exchange_diamonds
    }
    override fun initView(view: View) {
        mCloseBtn = view.findViewById<ImageView>(R.id.btn_close)
        mOKBtn = view.findViewById<ConstraintLayout>(R.id.btn_ok)
    }
    override fun initEvent() {
        mCloseBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // OK forwards to the close button's click, so both share one dismiss path;
        // dismissAllowingStateLoss does not throw if state was already saved.
        mOKBtn.setOnClickListener {
            mCloseBtn.performClick()
        }
    }

    /**
     * No data is loaded; the layout is static.
     */
    override fun initData() {
    }

}
