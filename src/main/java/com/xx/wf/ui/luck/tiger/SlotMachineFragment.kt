/*
 * Runs a slot-machine game screen that draws its play count and rewards from SlotMachineViewModel.
 * Either button starts a spin, but only while the view model reports plays left. The reward is
 * handed to SlotMachineView before the spin starts. When the spin ends, the scroll listener
 * receives a level, uses up one play and opens a reward dialog for that level's coin amount. The
 * remaining-count LiveData is observed for the label and reloaded on every resume. The view model
 * must be created in onCreateView before onViewCreated uses it.
 */
package com.xx.wf.ui.luck.tiger

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.xx.wf.ui.luck.tiger.view.SlotMachineView
import com.xx.wf.ui.luck.tiger.vm.SlotMachineViewModel

class SlotMachineFragment : BaseFragment() {
    /**
     * True from the start of a spin until the scroll listener reports its result; a second spin
     * cannot start while it is true.
     */
    private var mPlaying = false
    private lateinit var viewModel: SlotMachineViewModel

    private var slotMachineView: SlotMachineView? = null
    private lateinit var mRemaining: TextView
    private var mSlotBack: ImageView? = null

    private var mBtnGoSmall: Button? = null
    private var mBtnGoBig: Button? = null

    /**
     * Kept so that startSlotMachine can refuse a new spin while this dialog is visible.
     */
    private var mAwardConfirmDialog: BaseDialogFragment? = null

    private fun showAwardDialog(level: Int) {
        if (activity != null) {
            // The same coin amount for the level is passed as both of the dialog's amount
            // arguments.
            val awardCount = viewModel.getCoin(level)
            mAwardConfirmDialog = RewardConfirmDialog.show(
                this.childFragmentManager,
                awardCount,
                awardCount,
                RewardConfirmDialog.AwardDialogType.GAME_SL
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(this).get(SlotMachineViewModel::class.java)
        return inflater.inflate(R.layout.fragment_slot_machine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        slotMachineView = view.findViewById<SlotMachineView>(R.id.sm_view)
        slotMachineView?.setOnScrollListener { }

        mBtnGoSmall = view.findViewById(R.id.btn_mix)
        mBtnGoSmall?.setOnClickListener {
            // Both buttons use the same check: at zero or fewer plays they show a toast instead of
            // spinning.
            if (viewModel.times <= 0) {
                Toast.makeText(
                    view.context,
                    view.resources.getString(R.string.game_count_toast), Toast.LENGTH_SHORT
                ).show()
            } else {
                startSlotMachine()
            }
        }


        mBtnGoBig = view.findViewById(R.id.btn_go)
        mBtnGoBig?.setOnClickListener {
            if (viewModel.times <= 0) {
                Toast.makeText(
                    view.context,
                    view.resources.getString(R.string.game_count_toast), Toast.LENGTH_SHORT
                ).show()
            } else {
                startSlotMachine()
            }
        }

        mRemaining = view.findViewById(R.id.slot_remaining)
        viewModel.getLimitTimesEvent().observe(viewLifecycleOwner, ObserverWrapper({
            // The event value must be an Int; any other type fails this cast.
            val data = it as Int
            mRemaining?.setText(view.resources.getString(R.string.luck_limit) + " " + data)

        }))

        mSlotBack = view.findViewById(R.id.slot_back)

        mSlotBack?.setOnClickListener {
            // Sends the "ad" event to the listener inherited from the base class, if one is set.
            mFragmentListener?.onFragmentEventCallback("ad")
        }
        slotMachineView?.setOnScrollListener { level ->
            Logger.logDebug("老虎机 第" + level + "等级")
            // Cleared before the network check, so a spin that ends offline still allows another
            // try.
            mPlaying = false
            if (activity?.let { NetworkUtils.getNetworkType(it) } == NetworkUtils.UNKNOWN_TYPE) {
                Toast.makeText(
                    activity,
                    activity?.getString(R.string.network_anomaly),
                    Toast.LENGTH_SHORT
                ).show()
                // When offline, no play is used and no dialog is shown.
                return@setOnScrollListener

            }
            // A play is used only after a spin has finished with a network connection.
            viewModel.consumeLimitTimes()
            showAwardDialog(level)
        }
        val param: java.util.LinkedHashMap<String, String> = LinkedHashMap<String, String>()
        param.put("content_type", "slot")
        // Logs a "home_view" event with content_type "slot" each time the view is created.
        EventLogger.logEvent("home_view", param)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the count on every resume, so the observer above refreshes the label.
        viewModel.getLimitTimes()
    }

    private fun startSlotMachine() {
        // While the reward dialog is on screen, button presses are ignored.
        if (mAwardConfirmDialog != null && mAwardConfirmDialog!!.isVisible) {
            return
        }
        if (!mPlaying) {
            // The reward is set before start so that this spin uses it.
            slotMachineView?.setReward(viewModel.getReward())
            slotMachineView?.start()
            mPlaying = true
        }
    }

    companion object {

        fun newInstance(isloadAd: Boolean): SlotMachineFragment {
            val fragment =
                SlotMachineFragment()
            val bundle = Bundle()
            // Stored in the arguments Bundle, which Android restores when the fragment is
            // recreated.
            bundle.putBoolean("isloadAd", isloadAd)
            fragment.arguments = bundle
            return fragment
        }

    }
}
