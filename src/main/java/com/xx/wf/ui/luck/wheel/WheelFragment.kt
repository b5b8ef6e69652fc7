/*
 * A lucky-wheel screen: tapping either spin control rotates the wheel image with an animator built
 * in onViewCreated. When a spin ends, the fragment checks the network and then either shows a
 * toast or consumes one play from WheelViewModel and opens a reward confirmation dialog. The
 * remaining-play count comes from the view model's limitTimesEvent, is refreshed on view creation
 * and on each resume, and is shown in a text view. The mPlaying flag and the visible dialog both
 * stop a new spin from overlapping the current one.
 */
package com.xx.wf.ui.luck.wheel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import app.analytics.EventLogger

import com.wifispeed.check.R
import com.xx.wf.BaseDialogFragment
import com.xx.wf.BaseFragment
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.common.utils.NetworkUtils
import com.xx.wf.ui.home.dialog.RewardConfirmDialog
import com.xx.wf.ui.luck.wheel.vm.WheelViewModel

class WheelFragment : BaseFragment() {

    private lateinit var mWheelImage : ImageView
    private lateinit var mRemaining : TextView
    private var mAwardConfirmDialog: BaseDialogFragment? = null

    private lateinit var viewModel : WheelViewModel
    private lateinit var mAnim : Animator
    /**
     * Set true when a spin starts and cleared in onAnimationEnd, so repeated taps during a spin
     * cannot restart the shared animator.
     */
    private var mPlaying = false


    companion object {
        fun newInstance(isloadAd: Boolean): WheelFragment {
            val wheelFragment = WheelFragment()
            val bundle = Bundle()
            bundle.putBoolean("isloadAd", isloadAd)
            wheelFragment.arguments = bundle
            return wheelFragment
        }
    }

    private fun initAnim(){
        mAnim = AnimatorUtils.rotateView(mWheelImage,0f ,1800f , 2500L, 0, AccelerateDecelerateInterpolator())
        mAnim.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
            }

            // mPlaying is cleared before the network check, so a failed spin still allows another
            // tap.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mPlaying = false
                var context = activity
                // If activity is null, the let yields null, which is not UNKNOWN_TYPE, so the else
                // branch runs; a play is consumed, but showAwardDialog then returns early.
                if(context?.let { NetworkUtils.getNetworkType(it) } == NetworkUtils.UNKNOWN_TYPE){
                    Toast.makeText(context, context?.getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                } else {
                    viewModel.consumeLimitTimes()
                    showAwardDialog()
                }
            }
        })
    }

    private fun playAnim(){
        var times = viewModel.times
        // The check uses the view model's times, not the label text, so a count of zero or less
        // only shows a toast.
        if(times <= 0) {
            val context = context
            val resources = getResources()
            Toast.makeText(context, resources.getString(R.string.game_count_toast), Toast.LENGTH_SHORT).show()
        } else {
            // While the reward dialog is visible, taps are ignored until it is dismissed.
            if(mAwardConfirmDialog != null && mAwardConfirmDialog!!.isVisible){
                return
            }

            if(!mPlaying){
                mPlaying = true
                mAnim.start()
            }
        }
    }

    private fun showAwardDialog(){
        if(getActivity() == null) {
            return
        }
        var count = viewModel.getCoin()
        // The same coin value is passed for both count arguments.
        mAwardConfirmDialog = RewardConfirmDialog.show(childFragmentManager, count, count,
            RewardConfirmDialog.AwardDialogType.GAME_SD
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to this fragment and obtained before inflation, so
        // onViewCreated can observe it.
        viewModel = ViewModelProvider(this).get(WheelViewModel::class.java)
        return inflater.inflate(R.layout.fragment_wheel, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Re-queries the count when the screen returns, for example after the dialog or another
        // screen.
        viewModel.getLimitTimes()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRemaining = view.findViewById(R.id.wheel_remaining)
        mWheelImage = view.findViewById(R.id.wheel_p)
        initAnim()
        view.findViewById<ImageView>(R.id.wheel_back).setOnClickListener {
            mFragmentListener?.onFragmentEventCallback("ad")
        }
        view.findViewById<ImageView>(R.id.wheel_go).setOnClickListener {
            playAnim()
        }
        view.findViewById<ImageView>(R.id.wheel_b).setOnClickListener {
            playAnim()

        }
        // The label reads as the luck_limit string, a space, then the count, for example
        // "<luck_limit> 3".
        viewModel.limitTimesEvent.observe(viewLifecycleOwner) { times: Int ->
            mRemaining.text = view.resources.getString(R.string.luck_limit)+" "+times
        }

        // With onResume also fetching, the count is requested twice when the screen first appears.
        viewModel.getLimitTimes()

        EventLogger.logEvent("earn_view", mutableMapOf(Pair("content_type", "lucky_draw")))
    }
}
