/*
 * Settings screen with a switch for a service flag kept in ClearSettingsStatus and rows opening
 * ShortcutActivity and AboutActivity. onViewCreated binds the views, shows the switch image for
 * the current flag and attaches the click handlers. changeSettingsService flips the image and the
 * flag, logs the new value and posts a SettingsServiceChangedEvent on the default EventBus so
 * other subscribers can react. The premium row is always hidden.
 */
package com.xx.wf.ui.settings.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import event.SettingsServiceChangedEvent
import settings.ClearSettingsStatus
import org.greenrobot.eventbus.EventBus

class SettingsFragment : BaseFragment() {
    companion object {
        private var TAG = SettingsFragment::class.java.simpleName
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    private var ivOpenShortcut: ImageView? = null
    private var clOpenShortcut: ConstraintLayout? = null
    private var clAddShortcut: ConstraintLayout? = null
    private var clAbout: ConstraintLayout? = null

    /**
     * Assigned in onViewCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var goPremium: ConstraintLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivOpenShortcut = view.findViewById(R.id.ivOpenShortcut)
        clOpenShortcut = view.findViewById(R.id.clOpenShortcut)
        clAddShortcut = view.findViewById(R.id.clAddShortcut)
        clAbout = view.findViewById(R.id.clAbout)
        goPremium = view.findViewById(R.id.go_permium);
        // activity is null once the fragment is detached, in which case the tap does nothing.
        val ivBack: ImageView = view.findViewById(R.id.ivBack)
        ivBack.setOnClickListener {
            activity?.finish()
        }

        // The initial image mirrors the stored flag.
        if (ClearSettingsStatus.getInstance().isServiceEnabled()) {
            ivOpenShortcut?.setImageResource(R.drawable.switch_open)
        } else {
            ivOpenShortcut?.setImageResource(R.drawable.switch_close)
        }

            setToolbarMargin(view)


        clOpenShortcut?.setOnClickListener{
            changeSettingsService()
        }

        clAddShortcut?.setOnClickListener{
            // requireActivity throws if the fragment is not attached, so these rows rely on clicks
            // arriving only while attached.
            ShortcutActivity.launch(requireActivity())
        }

        clAbout?.setOnClickListener{
            AboutActivity.launch(requireActivity())
        }

        goPremium.visibility = View.GONE
    }

    /**
     * The image is chosen from the flag before it flips, so it already shows the new state; for
     * example, enabled shows switch_close and the flag then becomes false.
     */
    private fun changeSettingsService() {
        if (ClearSettingsStatus.getInstance().isServiceEnabled()) {
            ivOpenShortcut?.setImageResource(R.drawable.switch_close)
        } else {
            ivOpenShortcut?.setImageResource(R.drawable.switch_open)
        }


        ClearSettingsStatus.getInstance().setServiceEnabled(!ClearSettingsStatus.getInstance().isServiceEnabled())

        Logger.logDebugTagged(
            TAG,
            "changeSettingsService " + ClearSettingsStatus.getInstance().isServiceEnabled()
        )
        // Posted after the flag changes, so subscribers reading ClearSettingsStatus see the new
        // value.
        EventBus.getDefault().post(SettingsServiceChangedEvent())
    }


}
