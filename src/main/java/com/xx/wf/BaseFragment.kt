/*
 * Base fragment that keeps a listener taken from its host activity and logs one view event per
 * instance on its first resume, tagged by the concrete fragment type. It also builds resource URIs
 * and moves a toolbar below the status bar.
 */
package com.xx.wf

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.analytics.EventLogger
import com.wifispeed.check.R
import com.xx.wf.ui.earning.EarningFragment
import com.xx.wf.ui.home.HomeFragment
import com.xx.wf.ui.main.SpeedFragment
import com.xx.wf.ui.main.toolbox.ToolboxFragment
import com.xx.wf.ui.settings.activity.SettingsFragment
import util.StatusBarUtil
import config.AdSwitchConfig

abstract class BaseFragment : Fragment() {

    companion object {
        const val TAG = "BaseFragment"
    }

    /**
     * Set on the first resume, so each fragment instance logs its view event at most once, even
     * across later resumes.
     */
    private var mReportExposed = false

    interface FragmentListener {
        fun onFragmentEventCallback(event: String)
    }

    var mFragmentListener: FragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken only when the host implements it; otherwise the field keeps its
        // current value.
        if (context is FragmentListener) mFragmentListener = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        if (!mReportExposed) {
            mReportExposed = true

            // Each known fragment type maps to one content_type value. The speed screen logs only
            // when the ad switch config contains money, and other types log nothing, yet the flag
            // is still set.
            if (this is ToolboxFragment) {
                EventLogger.logEvent("home_view",
                    mutableMapOf("content_type" to "tools"))
            } else if (this is SettingsFragment) {
                EventLogger.logEvent("home_view",
                    mutableMapOf("content_type" to "settings"))
            } else if (this is HomeFragment) {
                EventLogger.logEvent("home_view",
                    mutableMapOf("content_type" to "home"))
            } else if (this is EarningFragment) {
                EventLogger.logEvent("home_view",
                    mutableMapOf("content_type" to "earn"))
            } else if (this is SpeedFragment
                && AdSwitchConfig.configValue.contains("money")
            ) {
                EventLogger.logEvent("home_view",
                    mutableMapOf("content_type" to "speed"))
            }
        }
    }

    fun createUri(res: Int): Uri {
        return Uri.parse("android.resource://" + context?.packageName + "/" + res)
    }

    fun setToolbarMargin(view: View) {
        // Needs a ViewGroup with id title_tool inside the given view. Its top margin becomes the
        // status bar height only when its parent is a ConstraintLayout or a RelativeLayout; other
        // parents are left unchanged.
        val title = view.findViewById<ViewGroup>(R.id.title_tool)
        title.parent.let {
            if (it is ConstraintLayout) {
                val lp = title.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin = StatusBarUtil.getStatusBarHeight(requireActivity())
                title.layoutParams = lp
            } else if (it is RelativeLayout) {
                val lp = title.layoutParams as RelativeLayout.LayoutParams
                lp.topMargin = StatusBarUtil.getStatusBarHeight(requireActivity())
                title.layoutParams = lp
            }
        }
    }
}
