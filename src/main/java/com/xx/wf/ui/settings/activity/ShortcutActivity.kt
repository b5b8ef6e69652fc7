/*
 * Lets the user add a home-screen shortcut that opens the app and shows whether one has been
 * requested, using the preference settings_shortcut_key. Before Android 8 (O) it broadcasts the
 * legacy INSTALL_SHORTCUT intent; from O it asks ShortcutManager to pin a shortcut. Both paths
 * launch the intent from getOpenZboostIntent. Once the preference is written after the first
 * request, later taps do nothing.
 */
package com.xx.wf.ui.settings.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.PendingIntentHelper
import com.xx.wf.common.utils.PreferenceUtils

class ShortcutActivity : BaseActivity() {

    companion object {
        private var TAG = ShortcutActivity::class.java.simpleName
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, ShortcutActivity::class.java))
        }
    }

    private var ivShortcut: ImageView? = null
    private var ivBack: ImageView? = null
    private var clShortcut: ConstraintLayout? = null
    private var tvTitle: TextView? = null
    override fun initView() {
        ivShortcut = findViewById(R.id.ivShortcut)
        ivBack = findViewById(R.id.ivBack)
        clShortcut = findViewById(R.id.clShortcut)
        tvTitle = findViewById(R.id.tvTitle)
        tvTitle?.setText(R.string.shortcut_create_shortcut_way)
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_shortcut
    }

    override fun initData() {
        // A missing key reads as false, so the cross icon shows until a request has been made.
        val isShowedChecked = PreferenceUtils.getBoolean("settings_shortcut_key",false)
        if (isShowedChecked) {
            ivShortcut?.setImageResource(R.drawable.shortcut_tick)
        } else {
            ivShortcut?.setImageResource(R.drawable.shortcut_cross)
        }
    }

    override fun initEvent() {
        ivBack?.setOnClickListener {
            finish()
        }

        clShortcut?.setOnClickListener{
            // contains is checked rather than the value, so any stored value, even false, blocks
            // another request.
            val isShowedChecked = PreferenceUtils.contains("settings_shortcut_key")
            if (!isShowedChecked) {
                createAppShortcut(this)
                // Read with default true before putBoolean below stores the key.
                if (PreferenceUtils.getBoolean("settings_shortcut_key",true)) {
                    ivShortcut?.setImageResource(R.drawable.shortcut_tick)
                } else {
                    ivShortcut?.setImageResource(R.drawable.shortcut_cross)
                }
                // Stored as true whether or not the launcher actually added the shortcut or the
                // user accepted the pin dialog.
                PreferenceUtils.putBoolean("settings_shortcut_key",true)

            }
        }
    }


    /**
     * Public, so other code can trigger the same request; it does not touch the preference.
     */
    fun createAppShortcut(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.logDebugTagged(
                TAG,
                " createAppShortcut 1"
            )
            context.sendBroadcast(getAppShortcutIntent(context))
        } else {
            Logger.logDebugTagged(
                TAG,
                " createAppShortcut 2"
            )
            val shortcutLabel: String = context.getString(R.string.app_name)
            val launchIntent: Intent = getOpenZboostIntent(context)
            // The id is the label's hash code as a string, so every request with the same app name
            // uses the same id.
            val shortcutInfo = ShortcutInfo.Builder(
                context,
                shortcutLabel.hashCode().toString() + ""
            )
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_app_logo))
                .setShortLabel("$shortcutLabel+")
                .setLongLabel("$shortcutLabel+")
                .setIntent(launchIntent)
                .build()
            createShortCutAfterO(
                context,
                100,
                shortcutInfo
            )
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createShortCutAfterO(
        context: Context,
        requestCode: Int,
        info: ShortcutInfo
    ) {
        val shortcutManager =
            context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        // When the launcher cannot pin, nothing happens and the caller still records the
        // preference.
        if (shortcutManager.isRequestPinShortcutSupported) {
            // The PendingIntent wraps an empty Intent; its IntentSender is what the system fires
            // once the pin succeeds.
            val pendingIntent = PendingIntentHelper.getBroadcastPendingIntent(
                context, requestCode, Intent()
            )
            val shortcutCallbackIntent = pendingIntent.intentSender
            shortcutManager.requestPinShortcut(info, shortcutCallbackIntent)
        }
    }


    fun getAppShortcutIntent(context: Context): Intent {
        val intent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        val shortcutLabel: String = context.getString(R.string.app_name)
        intent.putExtra("duplicate", false)
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel)
        val iconResource = Intent.ShortcutIconResource.fromContext(
            context.applicationContext,
            R.drawable.shortcut_app_logo
        )
        intent.putExtra(
            Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
            iconResource
        )
        val actionIntent: Intent = getOpenZboostIntent(context)
        // Added so that opening the shortcut brings an existing task back to its root state when
        // the system finds a reset needed.
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        intent.putExtra(
            Intent.EXTRA_SHORTCUT_INTENT,
            fillEnterIntent(
                actionIntent,
                2, false
            )
        )
        return intent
    }


    fun getOpenZboostIntent(context: Context): Intent {
        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // the !! below then throws NullPointerException; setPackage(null) removes the package
        // restriction while keeping the resolved component.
        val intent = context.packageManager.getLaunchIntentForPackage("com.wifispeed.check")
        intent?.setPackage(null)
        return intent!!
    }

    /**
     * Adds the two extras to the given intent and returns that same intent; getAppShortcutIntent
     * passes 2 and false.
     */
    fun fillEnterIntent(
        intent: Intent,
        enter: Int, isTransit: Boolean
    ): Intent {
        intent.putExtra("extra_for_enter_statistics", enter)
        intent.putExtra("extra_is_transit", isTransit)
        return intent
    }
}
