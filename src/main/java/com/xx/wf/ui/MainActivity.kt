/*
 * After privacy consent, shows a splash fragment over the content, then builds a five-tab bar in
 * code and swaps each tab's fragment into one container. The starting tab comes from the EXTRA_TAB
 * intent extra. A pending notification action can then override it with the earn or home tab, and
 * a new intent repeats both steps without rebuilding the bar. Fragments report events through
 * onFragmentEventCallback, which opens the slot machine or the new-user guide.
 */
package com.xx.wf.ui

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.BasePrivacyActivity
import com.xx.wf.IntentArgs
import com.xx.wf.ui.earning.EarningFragment
import com.xx.wf.ui.home.HomeFragment
import com.xx.wf.ui.home.dialog.NewUserGuideDialog
import com.xx.wf.ui.luck.LuckActivity
import com.xx.wf.ui.main.SpeedFragment
import com.xx.wf.ui.main.toolbox.ToolboxFragment
import com.xx.wf.ui.settings.activity.SettingsFragment
import com.xx.wf.ui.splash.SplashFragment

/**
 * The launcher: the privacy consent on a first start, then the main tabs in one bottom tab bar.
 */
class MainActivity : BasePrivacyActivity(), BaseFragment.FragmentListener {

    companion object {
        const val EXTRA_TAB = "extra_tab"

        /**
         * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, so the tab arrives through
         * onNewIntent rather than a fresh start.
         */
        fun launch(activity: Activity, tab: Int) {
            val intent = Intent(activity, MainActivity::class.java)
                .putExtra(EXTRA_TAB, tab)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }

    /** The tabs in the order of the bar: title, and the fragment the tab shows. */
    private val tabs: List<Pair<Int, () -> Fragment>> = listOf(
        R.string.tab_home to { HomeFragment.newInstance() },
        R.string.tab_earn to { EarningFragment.newInstance() },
        R.string.tab_speed to { SpeedFragment.create() },
        R.string.tab_toolbox to { ToolboxFragment.newInstance() },
        R.string.tab_settings to { SettingsFragment.newInstance() },
    )

    /**
     * -1 means no tab is shown yet, so the first selectTab call is never skipped as a repeat.
     */
    private var currentTab = -1

    override fun getLayoutId() = R.layout.activity_main

    override fun initEvent() {}

    override fun initData() {}

    override fun onAgreePrivacy() {
        // The splash covers the content; the tabs come when it sends its result (sent while the
        // fragment manager is removing it, so the tab transaction is posted).
        supportFragmentManager.setFragmentResultListener("FRAGMENT_RESULT", this) { _, result ->
            if (result.getString("result") == "splash") window.decorView.post { showTabs() }
        }
        // Added over android.R.id.content, not the tab container, so the splash covers the whole
        // screen, the bar included.
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SplashFragment.newInstance(true))
            .commitAllowingStateLoss()
    }

    /** Builds the tab bar and shows the tab the intent asks for. */
    fun showTabs() {
        val bar = findViewById<LinearLayout>(R.id.tab_bar) ?: return
        bar.removeAllViews()
        tabs.forEachIndexed { index, (title, _) ->
            val tab = TextView(this)
            tab.setText(title)
            tab.gravity = Gravity.CENTER
            tab.setTextColor(ContextCompat.getColorStateList(this, R.color.tab_text))
            tab.setOnClickListener { selectTab(index) }
            bar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        // Reset so the requested tab is shown even when it matches the index from an earlier
        // build.
        currentTab = -1
        // A missing extra gives 0, the home tab; an out-of-range value is ignored by selectTab, so
        // no tab is shown.
        selectTab(intent.getIntExtra(EXTRA_TAB, 0))
        routePush(true)
    }

    fun selectTab(index: Int) {
        // Returns early for an unknown index or the tab already shown, so repeat taps do not
        // recreate the fragment.
        if (index !in tabs.indices || index == currentTab) return
        currentTab = index
        val bar = findViewById<LinearLayout>(R.id.tab_bar)
        // Marks only the chosen TextView selected, and that drives the tab_text colour state list.
        for (i in 0 until (bar?.childCount ?: 0)) {
            (bar?.getChildAt(i) as? TextView)?.isSelected = i == index
        }
        // Each switch builds a new fragment from the tab's lambda; commitNow finishes the swap
        // before returning.
        supportFragmentManager.beginTransaction()
            .replace(R.id.tab_container, tabs[index].second())
            .commitNowAllowingStateLoss()
    }

    /** A notification's action: its screen opens (PushActionRouter), or the earn or home tab it defers. */
    private fun routePush(mainEntry: Boolean) {
        // handleMainEntry runs on the first show and handlePushAction on later intents; both are
        // followed by updatePendingAction, whose result picks the tab.
        if (mainEntry) PushActionRouter.handleMainEntry(this) else PushActionRouter.handlePushAction(this)
        PushActionRouter.updatePendingAction(this)
        val tab = when (PushActionRouter.pendingAction) {
            "key_action_wangzhuan#11" -> R.string.tab_earn
            "key_action_shouru#12" -> R.string.tab_home
            else -> return
        }
        // Finds the tab by its title rather than a fixed index, so reordering tabs keeps this
        // working.
        selectTab(tabs.indexOfFirst { it.first == tab })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads, such as the start tab when the bar is rebuilt, use
        // the newest intent.
        setIntent(intent)
        if (intent.hasExtra(EXTRA_TAB)) selectTab(intent.getIntExtra(EXTRA_TAB, 0))
        routePush(false)
    }

    /** The slot machine game (the Earn tab's first game, and a notification's target). */
    fun gotoSlotMachine() {
        LuckActivity.start(this, 0, IntentArgs(false))
    }

    override fun onFragmentEventCallback(event: String) {
        if (event == "go_slot_machine") gotoSlotMachine()
        // Each event string is checked on its own; an unknown event does nothing.
        if (event == "go_newuser_guide") {
            NewUserGuideDialog(this, object : NewUserGuideDialog.NewUserGuideCallback {
                // Coins refresh only when the tab showing is HomeFragment; on any other tab the
                // claim updates nothing here.
                override fun onAwardClaimed() {
                    (supportFragmentManager.findFragmentById(R.id.tab_container) as? HomeFragment)?.refreshNewUserCoins()
                }

                override fun onExchangeRequested() {}
            }).showIfFirstTime()
        }
    }
}
