/*
 * Dialog that collects a name and card number before withdrawing a coin amount. showDialog passes
 * the amount in the arguments, initData reads it back, initView binds the views and initEvent
 * wires the buttons. If either field is empty, submitting makes the title flash red. Otherwise it
 * deducts the coins, stores a record, closes the dialog and shows a centered toast.
 */
package com.xx.wf.ui.exchange.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.wifispeed.check.R
import com.xx.wf.BaseDialogFragment
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.ui.exchange.db.WithdrawalRecordsDb
import com.xx.wf.ui.exchange.db.WithdrawalRecordsEntity

class ExchangeUserInfoInputDialog : BaseDialogFragment() {

    /**
     * Stays 0 when the dialog has no arguments.
     */
    private var mCoin = 0L

    /**
     * These lateinit views are assigned in initView, and reading one before that throws.
     */
    private lateinit var mETName: EditText
    private lateinit var mETCardNo: EditText
    private lateinit var mBtClose: ImageView
    private lateinit var mBtSubmit: TextView

    lateinit var mTip: TextView

    companion object {
        fun showDialog(fmgr: FragmentManager, coin: Long): BaseDialogFragment {
            val dlg = ExchangeUserInfoInputDialog()
            val bundle = Bundle()
            // Stored in the fragment arguments so initData can read it, even after the fragment is
            // recreated.
            bundle.putLong("coin", coin)
            dlg.arguments = bundle
            dlg.show(fmgr, "exchange_input_userinfo")
            return dlg
        }
    }

    override fun getAnimId(): Int {
        return -1
    }

    override val layoutId: Int get() {
        return R.layout.dialog_userinfo_input
    }

    override fun initData() {
        arguments?.let {
            mCoin = it.getLong("coin")
        }
    }

    override fun initEvent() {
        mBtClose.setOnClickListener {
            dismissAllowingStateLoss()
        }
        mBtSubmit.setOnClickListener {
            val name = mETName.text.toString()
            val cardNo = mETCardNo.text.toString()
            // Only empty strings are rejected, so whitespace-only input passes.
            if (name.isEmpty() || cardNo.isEmpty()) {
                // The values 1..3 are never read. Each frame sets the title red and onAnimationEnd
                // restores grey, so it stays red for about 500 ms.
                val flash = ValueAnimator.ofInt(1, 3).apply {
                    duration = 500
                    addUpdateListener {
                        mTip.setTextColor(resources.getColor(R.color.red))
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {

                        }

                        override fun onAnimationEnd(animator: Animator) {
                            mTip.setTextColor(resources.getColor(R.color.common_FF585858_color))
                        }

                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationRepeat(animator: Animator) {

                        }

                    })
                }

                flash.start()
            } else {
                // The deduction happens even when activity is null, in which case no row is
                // written.
                CoinsMgr.deductCoins(mCoin)
                activity?.let {
                    WithdrawalRecordsDb.getDatabase(it)
                        .getDao()
                        .insert(WithdrawalRecordsEntity(0, mCoin))
                }
                dismissAllowingStateLoss()
                val toast =
                    Toast.makeText(this.requireActivity(), resources.getText(R.string.diaolog_submit_toast), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
    }

    override fun initView(contentView: View) {
        mETName = contentView.findViewById(R.id.et_input_name)
        mETCardNo = contentView.findViewById(R.id.et_input_cardno)
        mBtClose = contentView.findViewById(R.id.iv_close)
        mBtSubmit = contentView.findViewById(R.id.tv_submit)
        mTip = contentView.findViewById(R.id.tv_title)
    }
}
