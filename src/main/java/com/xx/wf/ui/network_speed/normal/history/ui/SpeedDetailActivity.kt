/*
 * Opens a detail screen for one SpeedHistoryShell. start() puts the shell into the intent under
 * ARGS_SHELL, and onCreate reads it back and installs a SpeedDetailFragment built from it. The
 * layout hook supplies the screen, and the three init hooks are empty.
 */
package com.xx.wf.ui.network_speed.normal.history.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.ui.network_speed.normal.history.ui.detail.SpeedDetailFragment
import com.xx.wf.ui.network_speed.normal.history.ui.general.SpeedHistoryShell

class SpeedDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_speed_detail

    override fun initData() {

    }

    override fun initEvent() {

    }

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation. If the extra is missing, the cast to the non-null type throws.
        if (savedInstanceState == null) {
            val intent = intent ?: return
            val speedShell = intent.getSerializableExtra(ARGS_SHELL) as SpeedHistoryShell

            supportFragmentManager.beginTransaction()
                .replace(R.id.container, SpeedDetailFragment.newInstance(speedShell))
                .commitNow()
        }
    }

    fun readLatitude(location: Location) {
        location.latitude
    }

    companion object {

        private const val ARGS_SHELL = "shell"

        val extraKey: String
            get() = ARGS_SHELL

        fun start(context: Context, shell: SpeedHistoryShell) {
            val intent = Intent(context, SpeedDetailActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(extraKey, shell)
            context.startActivity(intent)
        }

    }

}
