/*
 * Runs the blind-box draw: a looping idle PAG animation plays until the go button starts a
 * one-shot "pressed" animation. When that animation ends, its listener uses up one draw in the
 * view model, restores the idle loop and shows a reward dialog with the view model's coin amount.
 * The remaining-draws label follows the view model's limitTimesEvent, which is refreshed on every
 * resume. mPlaying and the dialog's visibility keep a second draw from starting while one is still
 * in progress.
 */
package com.xx.wf.ui.luck.box

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.analytics.EventLogger
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.BaseDialogFragment
import com.xx.wf.BaseFragment
import com.xx.wf.common.utils.NetworkUtils
import com.xx.wf.ui.home.dialog.RewardConfirmDialog
import com.xx.wf.ui.luck.box.vm.BlindBoxViewModel
import org.libpag.PAGFile
import org.libpag.PAGView

/**
 * desc   : BlindBoxFragment 盲盒抽奖
 */
class BlindBoxFragment : BaseFragment() {
    /**
     * Built in code in onViewCreated and added to the blindbox_pag container; it switches between
     * the idle composition and the pressed composition.
     */
    private lateinit var mPagView: PAGView
    private lateinit var mRemaining: TextView
    private lateinit var viewModel: BlindBoxViewModel
    private var mAwardConfirmDialog: BaseDialogFragment? = null
    private var mPagContainer: FrameLayout? = null
    /**
     * Set when a draw starts and cleared in onAnimationEnd; while it is true, further taps are
     * ignored.
     */
    private var mPlaying = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the draw count and coin state live in one view model per
        // fragment.
        viewModel = ViewModelProvider(this).get(BlindBoxViewModel::class.java)
        return inflater.inflate(R.layout.fragment_blindbox, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the remaining draws each time the fragment returns to the foreground, then
        // restarts the idle loop.
        viewModel.getLimitTimes()
        playGeneralAnimation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPagView = PAGView(context)
        mPagView.repeatCount = -1
        mPagView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        mRemaining = view.findViewById(R.id.blindbox_remaining)
        val container = view.findViewById<FrameLayout>(R.id.blindbox_pag)
        container.addView(mPagView)
        mPagContainer = container

        val blindboxGo = view.findViewById<ImageView>(R.id.blindbox_go)
        // The guards run in this order: a running draw, an open reward dialog, no draws left, and
        // finally the network check.
        blindboxGo.setOnClickListener {
            if (mPlaying) {
                return@setOnClickListener
            }
            if (mAwardConfirmDialog?.isVisible == true) {
                return@setOnClickListener
            }
            // Zero or a negative count shows the toast and plays nothing; for example, times 0
            // returns here.
            if (viewModel.times <= 0) {
                Toast.makeText(
                    view.context,
                    view.resources.getString(R.string.game_count_toast),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // With no attached activity, the left side is null and does not equal UNKNOWN_TYPE, so
            // the else branch is taken.
            if (activity?.let { NetworkUtils.getNetworkType(it) } == NetworkUtils.UNKNOWN_TYPE) {
                Toast.makeText(
                    activity,
                    activity?.getString(R.string.network_anomaly),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                mPlaying = true
                // A new listener is added for each draw and removes itself when the animation
                // ends, so only one is attached per draw.
                mPagView.addListener(PressedAnimationListener(this@BlindBoxFragment))
            }
            mPagView.repeatCount = 1
            mPagView.setComposition(
                PAGFile.Load(
                    view.context.assets,
                    "pag/lucky_box_pressed.pag"
                )
            )
            mPagView.play()
        }

        val blindboxBack = view.findViewById<ImageView>(R.id.blindbox_back)
        blindboxBack.setOnClickListener {
            // The host decides what to do with "ad"; LuckActivity finishes on it.
            mFragmentListener?.onFragmentEventCallback("ad")
        }

        // Bound to viewLifecycleOwner so updates stop once the view is gone; a count of 3 shows
        // the luck_limit text followed by " 3".
        viewModel.limitTimesEvent.observe(viewLifecycleOwner) {
            mRemaining.text = resources.getString(
                R.string.luck_limit
            ) + " $it"
        }

        EventLogger.logEvent(
            "earn_view",
            mutableMapOf("content_type" to "lucky_box")
        )
    }

    class PressedAnimationListener(private val fragment: BlindBoxFragment) : PAGView.PAGViewListener {
        override fun onAnimationStart(view: PAGView?) {

        }

        /**
         * Clears the flag first so the next tap is accepted, then spends the draw, detaches
         * itself, returns to the idle loop and opens the dialog.
         */
        override fun onAnimationEnd(view: PAGView?) {
            fragment.mPlaying = false
            Logger.logDebug("游戏动画播放完成${view?.composition}")
            fragment.viewModel.consumeLimitTimes()
            fragment.mPagView.removeListener(this)
            fragment.playGeneralAnimation()
            fragment.showAwardDialog()
        }

        override fun onAnimationCancel(view: PAGView?) {

        }

        override fun onAnimationRepeat(view: PAGView?) {

        }

    }

    private fun playGeneralAnimation() {
        mPagView.repeatCount = -1
        mPagView.setComposition(
            PAGFile.Load(
                context?.assets,
                "pag/lucky_box.pag"
            )
        )
        mPagView.play()
    }

    /**
     * Runs only while attached to an activity; the same coin value fills both amount arguments,
     * and the dialog is kept so the tap handler can check its visibility.
     */
    private fun showAwardDialog() {
        activity?.let {
            val coin = viewModel.getCoin()
            mAwardConfirmDialog = RewardConfirmDialog.show(
                childFragmentManager, coin, coin,
                RewardConfirmDialog.AwardDialogType.GAME_GM
            )
        }
    }

    companion object {
        /**
         * Stores the flag in the arguments under the key "isloadAd".
         */
        fun newInstance(isloadAd: Boolean) =
            BlindBoxFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isloadAd", isloadAd)
                }
            }

    }
}
