/*
 * Shows the speed-test history in a HistoryFragment and adds an edit mode with a sliding bar for
 * select-all and delete. initEditBar turns bar actions into the strings edit, select, del and
 * normal. The lambda in initEvent maps each string to a fragment call, while isEditModel tracks
 * the mode. The fragment reports back through HistoryFragmentListener: a tap either syncs the
 * select-all box or opens SpeedDetailActivity, and a long tap enters edit mode. Back presses in
 * edit mode and finished deletes both leave edit mode by clicking the cancel button.
 */
package com.xx.wf.ui.network_speed.normal.history.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.common.utils.AnimatorUtils
import com.xx.wf.common.utils.DensityUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.network_speed.normal.MeasureSpeedViewModel
import com.xx.wf.ui.network_speed.normal.history.ui.general.GeneralSpeedFragment
import com.xx.wf.ui.network_speed.normal.history.ui.general.SpeedHistoryShell

class SpeedHistoryActivity : BaseActivity(), HistoryFragment.HistoryFragmentListener {

    var isEditModel = false
    lateinit var mCheckBox: CheckBox
    private lateinit var ivBack: ImageView
    /**
     * Stays null until initEditBar first runs, so the ?. calls on it do nothing before edit mode
     * has been entered.
     */
    private var ivCancelEdit: ImageView? = null
    private lateinit var ivEdit: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var mEditBar: ConstraintLayout
    lateinit var mFragment: HistoryFragment

    override fun getLayoutId(): Int = R.layout.activity_wifi_history

    override fun initData() {
    }

    override fun initEvent() {
        ivBack.setOnClickListener { finish() }
        ivEdit.setOnClickListener {
            // Each tap on the edit button reruns initEditBar, which sends "edit" at once and
            // reinstalls the bar's click handlers.
            initEditBar { state ->
                when (state) {
                    "edit" -> {
                        isEditModel = true
                        mFragment.toEdit(true)
                    }

                    "select" -> {
                        // The checkbox has already toggled when its click handler runs, so this
                        // passes the new state.
                        mFragment.selectAll(mCheckBox.isChecked)
                    }

                    "del" -> {
                        mFragment.toDel()
                    }

                    "normal" -> {
                        isEditModel = false
                        mFragment.toEdit(false)
                    }
                }
            }
        }
    }

    override fun initView() {
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        mEditBar = findViewById(R.id.speed_history_edit_bar)
        ivEdit = findViewById<ImageView>(R.id.ivEdit).apply {
            visibility = View.VISIBLE
        }
        mEditBar = findViewById(R.id.speed_history_edit_bar)
        mCheckBox = mEditBar.findViewById(R.id.speed_history_all)

        tvTitle.text = resources.getString(R.string.speed_history_title)
    }

    override fun onBackPressed() {
        if (isEditModel) {
            ivCancelEdit?.performClick()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager has restored the fragment, so it is looked up by
        // container id instead of being created again.
        if (savedInstanceState == null) {
            mFragment = GeneralSpeedFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, mFragment)
                .commitNow()
        } else {
            mFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as HistoryFragment
        }

        // Writes 0 under this key every time the screen is created.
        PreferenceUtils.putInt(MeasureSpeedViewModel.KEY_SPEED_HISTORY, 0)
    }

    override fun onDeleteSuccess() {
        ivCancelEdit?.performClick()
    }

    override fun onItemClick(position: Int, shell: SpeedHistoryShell?, allSelected: Boolean) {
        if (isEditModel) {
            // In edit mode a tap only mirrors the fragment's all-selected state into the checkbox;
            // outside edit mode a null shell is ignored.
            mCheckBox.isChecked = allSelected
        } else {
            if (null != shell) {
                SpeedDetailActivity.start(this, shell)
            }
        }
    }

    override fun onLongItemClick(position: Int, shell: SpeedHistoryShell?) {
        if (!isEditModel) {
            ivEdit.performClick()
        }
    }

    // Slides the edit bar into view and routes its actions to the listener
    private fun initEditBar(listener: (state: String) -> Unit) {
        mEditBar.visibility = View.VISIBLE

        // A height of 0 means the bar has not been laid out yet, so 73 dp is used instead.
        // Otherwise its bottom edge sets the slide distance: for example, a bottom of 200 px
        // slides the bar from -200 to 0.
        val h = if (mEditBar.height == 0) {
            DensityUtils.dp2px(73F)
        } else {
            mEditBar.bottom
        }.toFloat()
        listener("edit")
        AnimatorUtils.translateVertically(mEditBar, -h, 0F, 200L, 0)

        val fromY = 0F
        val toY = -h

        ivCancelEdit = mEditBar.findViewById<ImageView>(R.id.speed_history_edit_back).apply {
            setOnClickListener {
                // The exit slide reverses the entry, moving from 0 up to the -h captured when the
                // bar opened; the bar stays VISIBLE, just moved off-screen.
                AnimatorUtils.translateVertically(mEditBar, fromY, toY, 200L, 0)
                listener("normal")
            }
        }

        mEditBar.findViewById<ImageView>(R.id.speed_history_del).apply {
            setOnClickListener {
                listener("del")
            }
        }

        mCheckBox = mEditBar.findViewById<CheckBox>(R.id.speed_history_all).apply {
            setOnClickListener {
                listener("select")
            }
        }
    }

    companion object {

        private var TAG = SpeedHistoryActivity::class.java.simpleName

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SpeedHistoryActivity::class.java))
        }
    }
}
