/*
 * Shows a full-screen notice when location or Wi-Fi is off, with an image, a title, a hint and a
 * button that leads the user to the matching setting. create and newInstance store an integer type
 * and a title in the fragment's arguments. onViewCreated reads them back and maps the type to text
 * and image through getExceptionInfo. It then binds the views, pushes the title bar below the
 * status bar and wires the button to an action picked by the same type.
 */
package com.xx.wf.ui.exception

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.wifispeed.check.R
import model.ExceptionInfo

class ExceptionFragment : Fragment() {

    private var image: ImageView? = null
    private var title: TextView? = null
    private var hint: TextView? = null
    private var function: QMUIRoundButton? = null
    private var ivBack: ImageView? = null
    private var rl_content_title: RelativeLayout? = null

    companion object {
        const val TAG = "ExceptionFragment";
        const val EXCEPTION_TYPE = "ExceptionType"
        const val MODULE_TITLE = "moduleTitle"
        /**
         * Passing values through the arguments bundle, not the constructor, lets the framework
         * restore them when it recreates the fragment.
         */
        fun create(exceptionType: Int, moduleTitle: String): ExceptionFragment {
            val fragment = ExceptionFragment()
            val bundle = Bundle().apply {
                putInt(EXCEPTION_TYPE, exceptionType)
                putString(MODULE_TITLE, moduleTitle)
            }
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(exceptionType: Int, moduleTitle: String) = create(exceptionType, moduleTitle)
    }

    /**
     * Type 1 gives the location text and image and 2 gives the Wi-Fi ones. Any other value,
     * including null, falls back to the location set, while the button's click handler does
     * nothing for those values.
     */
    private fun getExceptionInfo(exceptionType: Int?, moduleTitle: String): ExceptionInfo {
        when (exceptionType) {
            1 -> {
                val hint = getString(R.string.open_location_hint)
                val operation = getString(R.string.open_location_operation)
                return ExceptionInfo(moduleTitle, hint, operation, R.drawable.img_location_exception)
            }

            2 -> {
                val hint = getString(R.string.open_wifi_hint)
                val operation = getString(R.string.open_wifi_operation)
                return ExceptionInfo(moduleTitle, hint, operation, R.drawable.img_wifi_exception)
            }

            else -> {
                val hint = getString(R.string.open_location_hint)
                val operation = getString(R.string.open_location_operation)
                return ExceptionInfo(moduleTitle, hint, operation, R.drawable.img_location_exception)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exception, container, false)
    }

    // 获取状态栏高度
    private fun getStatusBarHeight(context: FragmentActivity?): Int {
        if (context != null) {
            // Resolves the platform's status_bar_height dimension by name and returns its size in
            // pixels for this device.
            val resourceId: Int = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
            return context.getResources().getDimensionPixelSize(resourceId)
        }
        // With no activity attached, a fixed 60 pixels is used instead.
        return 60
    }

    private fun initStatus(){
        val statusBarHeight = getStatusBarHeight(activity)
        // The cast requires rl_content_title to be a direct child of a ConstraintLayout. The !!
        // requires the view lookups in onViewCreated to have run first.
        val layoutParams = rl_content_title!!.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
        // Setting layoutParams again requests a new layout, so the changed top margin actually
        // takes effect.
        rl_content_title!!.layoutParams = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing type key reads as 0 and missing arguments give null. Both take the fallback
        // branch of getExceptionInfo.
        val exceptionType =
            if (arguments != null) requireArguments().getInt(EXCEPTION_TYPE, 0) else null
        // The title is an empty string when it is absent.
        val moduleTitle = if (arguments != null) requireArguments().getString(MODULE_TITLE, "") ?: "" else ""
        val exceptionInfo = getExceptionInfo(exceptionType, moduleTitle)

        image = view.findViewById(R.id.image)
        title = view.findViewById(R.id.title)
        hint = view.findViewById(R.id.hint)
        function = view.findViewById(R.id.function)
        ivBack = view.findViewById(R.id.ivBack)
        rl_content_title = view.findViewById(R.id.rl_content_title)
        // Must come after the findViewById calls above, because initStatus dereferences
        // rl_content_title.
        initStatus()
        image?.let {
            // Glide loads the drawable resource into the image and ties the request to that view.
            Glide.with(it).load(exceptionInfo.imageRes).into(it)
        }
        title?.let {
            it.text = exceptionInfo.title
        }
        hint?.let {
            it.text = exceptionInfo.hint
        }
        function?.let {
            it.text = exceptionInfo.operation
        }
        function?.setOnClickListener {
            // 1: location is off, 2: Wi-Fi is off
            when (exceptionType) {
                1 -> {
                    openLocation()
                }
                2 -> {
                    setWifiEnable()
                }
                else -> {}
            }
        }
        ivBack?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    fun openLocation() {
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun setWifiEnable() {
        // Turns Wi-Fi on only when it is off, so a repeated tap makes no further call. From Android
        // 10 apps may not turn Wi-Fi on, so the system's Wi-Fi panel opens for the user to do it.
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startActivity(Intent(Settings.Panel.ACTION_WIFI))
            } else {
                wifiManager.isWifiEnabled = true
            }
        }
    }

}
