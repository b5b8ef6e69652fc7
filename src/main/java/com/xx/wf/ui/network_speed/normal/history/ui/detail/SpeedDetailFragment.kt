/*
 * Shows the details of one saved speed test. newInstance stores a SpeedHistoryShell in the
 * fragment's arguments, and onCreate reads it back into history and sets up observers on a
 * SpeedDetailModel scoped to this fragment. onViewCreated binds the views, fills them from
 * history.shell, and then asks the model to load a native ad. A loaded ad comes back through
 * viewState as a OneTimeEvent and is shown in adContainer.
 */
package com.xx.wf.ui.network_speed.normal.history.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.wifispeed.check.R
import com.xx.wf.IntentArgs
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.common.utils.OneTimeEvent
import com.xx.wf.http.model.SpeedResult
import com.xx.wf.ui.main.UnitHelper
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_speed.normal.history.ui.general.SpeedHistoryShell
import com.xx.wf.ui.network_squatter.SquatterActivity

import base64.Logger
import level.LevelTitle

class SpeedDetailFragment : Fragment() {

    companion object {
        const val TAG = "SpeedDetailFragment"
        const val ARGS_SHELL = "args_shell"

        /**
         * The shell is passed as a Serializable in the arguments Bundle rather than through a
         * constructor, so it stays with the fragment when the framework recreates it.
         */
        fun newInstance(shell: SpeedHistoryShell): SpeedDetailFragment {
            val fragment = SpeedDetailFragment()
            val args = Bundle()
            args.putSerializable(ARGS_SHELL, shell)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: SpeedDetailModel

    /**
     * Stays null when the arguments lack ARGS_SHELL, and then onViewCreated leaves every result
     * view with its layout defaults.
     */
    private var history: SpeedHistoryShell? = null

    private lateinit var backView: ImageView
    private lateinit var endDownloadView: TextView
    private lateinit var endUploadView: TextView
    private lateinit var endDelayView: TextView
    private lateinit var endJitterView: TextView
    private lateinit var endPacketLossView: TextView
    private lateinit var adContainer: NativeAdContainer

    private lateinit var youhuaView: TextView
    private lateinit var jiancheView: TextView

    private lateinit var levelTitleView: TextView
    private lateinit var eduView: TextView
    private lateinit var euuView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SpeedDetailModel::class.java)
        viewModel.generalLiveData.observe(this, object : Observer<SpeedResult> {
            override fun onChanged(result: SpeedResult) {
                Logger.logDebugTagged(TAG, "当前查询到的数据" + result)
            }
        })

        // A null state, or a null value from state.consume(), leaves adContainer untouched.
        viewModel.viewState.observe(this, object : Observer<OneTimeEvent<SpeedResultAdState>> {
            // This observer passes the lateinit adContainer to showAd. The model sets viewState
            // only inside loadNative's callback, and loadNative is called after adContainer is
            // assigned, so the container exists when an ad arrives.
            override fun onChanged(state: OneTimeEvent<SpeedResultAdState>) {
                if (state != null) {
                    val data = state.consume()
                    if (data != null) {
                        data.ad.showAd(
                            requireActivity(),
                            adContainer,
                        )
                    }
                }
            }
        })

        val args = arguments
        if (args != null) {
            // The cast requires the stored value to be a SpeedHistoryShell, because any other
            // Serializable under ARGS_SHELL throws ClassCastException here.
            val shell = args.getSerializable(ARGS_SHELL)
            if (shell != null) {
                history = shell as SpeedHistoryShell
            }
        }
        viewModel.getGeneralSpeedData(requireActivity(), 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_speed_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backView = view.findViewById(R.id.backView)
        backView.setOnClickListener {
            activity?.finish()
        }
        adContainer = view.findViewById(R.id.end_ad_native)
        endDownloadView = view.findViewById(R.id.endDownloadView)
        youhuaView = view.findViewById(R.id.youhuaView)
        youhuaView.setOnClickListener {
            NetworkOptimizationActivity.start(requireActivity(), IntentArgs())
        }
        jiancheView = view.findViewById(R.id.jiancheView)
        jiancheView.setOnClickListener {
            SquatterActivity.start(requireActivity())
        }
        endUploadView = view.findViewById(R.id.endUploadView)
        endDelayView = view.findViewById(R.id.endDelayView)
        endJitterView = view.findViewById(R.id.endJitterView)
        endPacketLossView = view.findViewById(R.id.endPacketLossView)

        eduView = view.findViewById(R.id.eduView)
        levelTitleView = view.findViewById(R.id.levelTitleView)
        euuView = view.findViewById(R.id.euuView)
        // history was already set in onCreate, which runs before onViewCreated, and the !! uses
        // below rely on nothing clearing it in between.
        if (history != null) {
            // Download and upload are formatted by UnitHelper.formatSpeed, while delay, jitter and
            // packageLoss are shown exactly as stored.
            endDownloadView.text = UnitHelper.formatSpeed(history!!.shell.download)
            endUploadView.text = UnitHelper.formatSpeed(history!!.shell.upload)
            endDelayView.text = history!!.shell.delay
            endJitterView.text = history!!.shell.jitter
            endPacketLossView.text = history!!.shell.packageLoss

            // The level text is derived from the download value alone, built in main_color, and
            // then applied to levelTitleView.
            val levelBuilder = LevelTitle().append(
                LevelTitle.Part(
                    LevelTitle.levelText(history!!.shell.download),
                    color = resources.getColor(R.color.main_color)
                )
            )
            levelBuilder.applyTo(levelTitleView)

            // eduView and euuView both get the same title, which comes from the current unit scale
            // and not from the stored history.
            val title = UnitHelper.getCurrentScale().unit.title
            eduView.text = title
            euuView.text = title
        }
        // Called last, after adContainer is bound, so the ad result can reach the viewState
        // observer that was registered in onCreate.
        viewModel.loadNative(requireActivity())
    }
}
