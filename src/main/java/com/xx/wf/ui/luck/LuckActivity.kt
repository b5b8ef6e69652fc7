/*
 * Hosts one of three lucky-draw games in a single fragment container and closes itself when that
 * game asks it to. start() packs the game type and the IntentArgs into extras, and initView()
 * reads the type back to choose the fragment. Type 0 picks the slot machine, 1 the wheel, and any
 * other value the blind box. Fragments report back through FragmentListener, and only the "ad"
 * event is acted on.
 */
package com.xx.wf.ui.luck

import android.app.Activity
import android.content.Intent
import com.wifispeed.check.R
import com.xx.wf.BaseActivity
import com.xx.wf.BaseFragment
import com.xx.wf.IntentArgs
import com.xx.wf.ads.controller.AdController
import com.xx.wf.ui.luck.box.BlindBoxFragment
import com.xx.wf.ui.luck.tiger.SlotMachineFragment
import com.xx.wf.ui.luck.wheel.WheelFragment
import ads.AdDisplay

class LuckActivity : BaseActivity(), BaseFragment.FragmentListener {

    val adController: AdController = AdController.getInstance()

    var mCacheAd: AdDisplay? = null

    companion object {
        private val LUCK_REQUEST_CODE = 22

        /**
         * The extra keys "args" and "luckType" must match what initView and the fragments read,
         * because a changed key silently falls back to the defaults.
         */
        fun start(activity: Activity, luckType: Int, args: IntentArgs) {
            val intent = Intent(activity, LuckActivity::class.java)
            intent.putExtra("args", args)
            intent.putExtra("luckType", luckType)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_fragment_container
    }

    override fun initView() {
        // A missing extra yields the default 0, so the slot machine is shown; a null intent would
        // make luckType null, which falls to the else branch and shows the blind box.
        val luckType = intent?.getIntExtra("luckType", 0)
        when (luckType) {
            // commitNow applies the replacement synchronously, so the game fragment is attached
            // before initView returns.
            0 ->
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        SlotMachineFragment.newInstance(false)
                    )
                    .commitNow()

            1 ->
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        WheelFragment.newInstance(false)
                    )
                    .commitNow()

            else -> {
                //盲盒
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        BlindBoxFragment.newInstance(false)
                    )
                    .commitNow()
            }
        }
    }

    override fun initEvent() {
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        mCacheAd = null
    }

    /**
     * Any other event string is ignored, and the isDestroyed check keeps finish from being called
     * on an activity that is already torn down.
     */
    override fun onFragmentEventCallback(event: String) {
        if (event == "ad" && !isDestroyed) {
            finish()
        }
    }


}
