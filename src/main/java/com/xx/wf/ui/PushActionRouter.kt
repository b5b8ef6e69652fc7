/*
 * Routes a tapped notification to a screen by reading the "action" string extra from the given
 * activity's intent. handlePushAction logs the raw action, drops any action string already
 * recorded in handledActions, clears FunWorker.highlight when the action's '#' number matches it,
 * logs an analytics event and starts the matching activity. updatePendingAction takes a separate
 * path: it starts nothing, and only stores two action keys in pendingAction for other code to
 * read. handleMainEntry clears a first-entry preference flag and then runs handlePushAction. Both
 * lists of state live in this singleton for as long as the process runs.
 */
package com.xx.wf.ui

import android.app.Activity
import app.analytics.EventLogger
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.IntentArgs
import com.xx.wf.common.notify.NotifyHelper
import com.xx.wf.common.notify.worker.FunWorker
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.luck.LuckActivity
import com.xx.wf.ui.main.toolbox.ToolboxItem
import com.xx.wf.ui.network_optimization.NetworkOptimizationActivity
import com.xx.wf.ui.network_speed.normal.NetworkSpeedActivity
import com.xx.wf.ui.network_speed.special.WebsiteSpeedTestActivity
import com.xx.wf.ui.wifi.activity.WifiActivity

object PushActionRouter {
    private const val EVENT_NOTIFICATION_CLICK = "notification_click"
    private const val PREF_FIRST_MAIN_ENTER = "first_main_enter"

    /**
     * Keys are matched by exact string, and the number after '#' is what the highlight check
     * compares, so "key_action_speed#4" and "key_action_speed#8" share a prefix but route and
     * clear highlights independently.
     */
    private const val KEY_ACTION_MAIN = "key_action_main#0"
    private const val KEY_ACTION_GAME = "key_action_game#1"
    private const val KEY_ACTION_VIDEO = "key_action_video#2"
    private const val KEY_ACTION_SOCIAL = "key_action_social#3"
    private const val KEY_ACTION_SPEEDTEST = "key_action_speed#4"
    private const val KEY_ACTION_BOOST = "key_action_boost#5"
    private const val KEY_ACTION_NEARBY_WIFI = "key_action_nearby_wifi#6"
    private const val KEY_ACTION_GAME_H5 = "key_action_gameh5#7"
    private const val KEY_ACTION_SPEED_8 = "key_action_speed#8"
    private const val KEY_ACTION_SPEED_9 = "key_action_speed#9"
    private const val KEY_ACTION_SPEED_10 = "key_action_speed#10"
    private const val KEY_ACTION_WANGZHUAN = "key_action_wangzhuan#11"
    private const val KEY_ACTION_SHOURU = "key_action_shouru#12"
    private const val KEY_ACTION_LAOHUJI = "key_action_laohuji#13"
    private const val KEY_ACTION_ZHUANPAN = "key_action_zhuanpan#14"
    private const val KEY_ACTION_MANGHE = "key_action_manghe#15"

    // Actions already routed; each one is handled only once
    val handledActions = ArrayList<String>()
    /**
     * Written only by updatePendingAction; readable from outside but not settable.
     */
    var pendingAction: String = ""
        private set

    fun handlePushAction(context: Activity) {
        // With no extras or no "action" extra, the action becomes "t", which matches no branch but
        // is still recorded as handled below.
        val action = context.intent.extras?.getString("action") ?: "t"
        val data = context.intent.extras?.getString("data")
        context.intent.extras?.getInt("nid", 0)
        Logger.logDebug("push action: $action")
        // The check runs before any logging or launching, so a second intent carrying the same
        // action string does nothing, even from a different notification; nothing here ever
        // removes entries.
        if (handledActions.contains(action)) return
        handledActions.add(action)
        // The action's number after '#' must equal the highlight, so a highlight of 1 is cleared
        // by "#1" and not by "#11" to "#15".
        if (action.endsWith("#" + FunWorker.highlight)) {
            // No key ends in "#-1", so after this reset no later action can clear the highlight
            // again until FunWorker sets it.
            FunWorker.highlight = -1
        }
        when (action) {
            KEY_ACTION_GAME -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "game")
                WebsiteSpeedTestActivity.start(
                    context,
                    ToolboxItem(
                        "fun_speedtest_game", R.string.fun_speedtest_game, R.drawable.icon_speedtest_game
                    ).apply {
                        // The item's state comes from the int stored under its key, 1 when nothing
                        // is stored; the video and social branches below follow the same pattern
                        // with their own id, analytics label and raw resource.
                        state = PreferenceUtils.getInt(key, 1)
                        analyticsId = "game"
                        raw = R.raw.website_game
                    },
                    IntentArgs(isPush = true)
                )
            }

            KEY_ACTION_VIDEO -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "video")
                WebsiteSpeedTestActivity.start(
                    context,
                    ToolboxItem(
                        "fun_speedtest_video", R.string.fun_speedtest_video, R.drawable.icon_speedtest_video
                    ).apply {
                        state = PreferenceUtils.getInt(key, 1)
                        analyticsId = "video"
                        raw = R.raw.website_video
                    },
                    IntentArgs(isPush = true)
                )
            }

            KEY_ACTION_SOCIAL -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "social")
                WebsiteSpeedTestActivity.start(
                    context,
                    ToolboxItem(
                        "fun_speedtest_social", R.string.fun_speedtest_social, R.drawable.icon_speedtest_social
                    ).apply {
                        state = PreferenceUtils.getInt(key, 1)
                        analyticsId = "social"
                        raw = R.raw.website_chat
                    },
                    IntentArgs(isPush = true)
                )
            }

            KEY_ACTION_SPEEDTEST -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "speedtest")
                NetworkSpeedActivity.start(
                    context, IntentArgs(isPush = true, isloadAd = true)
                )
            }

            // Opens the same screen as the "#4" speed test with the same arguments; only the
            // analytics label differs.
            KEY_ACTION_SPEED_8 -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "notice_speedtest")
                NetworkSpeedActivity.start(
                    context, IntentArgs(isPush = true, isloadAd = true)
                )
            }

            KEY_ACTION_NEARBY_WIFI -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "nearby")
                WifiActivity.start(
                    context, IntentArgs(isPush = true)
                )
            }

            KEY_ACTION_BOOST -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "optimize")
                NetworkOptimizationActivity.start(
                    context, IntentArgs(isPush = true)
                )
            }

            KEY_ACTION_LAOHUJI -> {
                // Kotlin string templates turn a missing "data" extra into "massagenull" here and
                // in the other "massage" labels.
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "massage$data")
                // When the current activity is not MainActivity nothing opens, yet the event is
                // logged and the action stays marked as handled.
                if (context is MainActivity) {
                    context.gotoSlotMachine()
                }
            }

            KEY_ACTION_ZHUANPAN -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "massage$data")
                // The zhuanpan branch passes 1 and the manghe branch passes 2 to the same
                // LuckActivity, both with isPush false, unlike every other branch.
                LuckActivity.start(context, 1, IntentArgs(isPush = false))
            }

            KEY_ACTION_MANGHE -> {
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "massage$data")
                LuckActivity.start(context, 2, IntentArgs(isPush = false))
            }

            "h5", "H5", KEY_ACTION_GAME_H5 -> {
                // The whole intent is forwarded, so NotifyHelper reads its own extras rather than
                // the action parsed here.
                NotifyHelper.handleIntent(
                    context, context.intent
                )
            }

            // Actions "#9" and "#10" open nothing, but they are still marked handled and can still
            // clear a matching highlight above.
            KEY_ACTION_SPEED_9, KEY_ACTION_SPEED_10 -> {
            }

            else -> {
            }
        }
    }

    fun updatePendingAction(context: Activity) {
        // Unlike handlePushAction, this path has no duplicate check and does not add to
        // handledActions.
        val action = context.intent.extras?.getString("action") ?: "t"
        when (action) {
            KEY_ACTION_WANGZHUAN -> {
                val data = context.intent.extras?.getString("data")
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "massage$data")
                pendingAction = KEY_ACTION_WANGZHUAN
            }

            KEY_ACTION_SHOURU -> {
                val data = context.intent.extras?.getString("data")
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "massage$data")
                pendingAction = KEY_ACTION_SHOURU
            }

            KEY_ACTION_MAIN -> {
                // The home action logs an event but leaves pendingAction as it was, so a value
                // stored by an earlier intent survives.
                EventLogger.logEvent(EVENT_NOTIFICATION_CLICK, "home")
            }

            else -> {
                // Any other action, including the default "t", resets pendingAction to an empty
                // string.
                pendingAction = ""
            }
        }

    }

    fun handleMainEntry(context: Activity) {
        // The flag is only ever written false here, and routing runs whether or not this is the
        // first entry.
        if (PreferenceUtils.getBoolean(PREF_FIRST_MAIN_ENTER, true)) {
            PreferenceUtils.putBoolean(PREF_FIRST_MAIN_ENTER, false)
        }
        handlePushAction(context)
    }
}
