/*
 * Runs a two-step new-user guide on top of the current activity. In step one (guide1), a finger
 * animation points at the coin button, and tapping it loads a rewarded video. An ad failure or a
 * reward switches to step two (guide2), which shows the coin balance and leads to
 * ExchangeCashActivity. Closing the ad after a reward claims a 50000-coin award through
 * OnlineGetDialog and notifies the callback. The full-screen clickView advances the guide
 * according to which step is visible, and showIfFirstTime limits the display to the first call.
 */
package com.xx.wf.ui.home.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import ads.AdDisplay
import adbase.AdListener
import adlistener.AdLoadListener
import app.analytics.EventLogger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.utils.NetworkUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.exchange.ExchangeCashActivity
import com.xx.wf.ui.view.LoadingDialog
import util.StatusBarUtil
import org.libpag.PAGView

class NewUserGuideDialog(
    private val activity: FragmentActivity,
    private val callBack: NewUserGuideCallback
) : Dialog(activity, R.style.AlertDialogTheme) {

    private lateinit var guide1: ViewGroup
    private lateinit var guide2: ViewGroup
    private lateinit var mPlaceholder: View
    private lateinit var mGetPagView: PAGView
    private lateinit var mToPAGView: PAGView
    private lateinit var mGetCoin: ImageView
    private lateinit var mCoinTv: TextView
    private lateinit var mClickView: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            // The window is full-screen with a transparent background and fills the whole screen,
            // so the guide overlays the activity.
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // setDecorFitsSystemWindows returns Unit, so the also block always runs; it only keeps
            // the layout call next to it.
            WindowCompat.setDecorFitsSystemWindows(this, true).also {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_newuser_guide, null))

        // Views must be bound before initListeners, because initListeners touches them and starts
        // the first animation.
        initViews()
        initListeners()

    }

    /**
     * The back key is consumed, so the guide can only close through goToExchange.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Created lazily and reused, so repeated claims do not create a second dialog.
     */
    private var onlineGetDialog: OnlineGetDialog? = null

    private fun initViews() {

        mPlaceholder = findViewById(R.id.zhanwei)
        guide1 = findViewById(R.id.guide_1)
        guide2 = findViewById(R.id.guide_2)
        mGetPagView = findViewById(R.id.pag2Get)
        mToPAGView = findViewById(R.id.pag2exchange)
        mGetCoin = findViewById(R.id.home_time)
        mCoinTv = findViewById(R.id.tv_coins)
        mClickView = findViewById(R.id.clickView)

        // Shift the placeholder up by the status bar height
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(activity)
        (mPlaceholder.layoutParams as ConstraintLayout.LayoutParams).run {
            // The placeholder moves up by the status bar height; for example, a 100 px margin with
            // a 24 px bar becomes 76 px.
            topMargin -= statusBarHeight
            mPlaceholder.layoutParams = this
        }

    }
    // 第一步的引导
    private fun playFGetPag() {
        playPag(mGetPagView, "pag/finger.pag")
    }
    // 第二步引导
    private fun playFToPag() {
        playPag(mToPAGView, "pag/finger.pag")
    }

    private fun initListeners() {
        // With back and outside touches blocked, the user can leave the guide only through its own
        // controls.
        setCanceledOnTouchOutside(false)
        playFGetPag()
        mGetCoin.setOnClickListener {
            // 点击打点
            val map: MutableMap<String, String> = mutableMapOf()
            map["content_id"] = "online_get"
            map["value"] = "newprocess"
            EventLogger.logEvent("earn_click", map)
            showRewardVideoAd()
        }
        mClickView.setOnClickListener {
            // The view does nothing when neither step is visible.
            if (guide1.isVisible) {
                showSecondGuide()
            } else if ( guide2.isVisible ) {
                goToExchange()
            }
        }
    }

    private fun goToExchange() {
        // The guide closes before the exchange screen opens, and the callback fires last.
        dismiss()
        ExchangeCashActivity.launch(activity, true)
        callBack.onExchangeRequested()
    }

    private fun showRewardVideoAd() {
        // The loading dialog stays up until the ad fails, rewards or closes.
        val dialog = LoadingDialog(activity)
        dialog.show()
        AdController.getInstance().loadAd(
            AdPositionM.createVideo(activity, "video_money"), object: AdLoadListener() {
                // On failure the guide still advances to step two, but no award is claimed.
                override fun onAdFailed(e: Int) {
                    super.onAdFailed(e)
                    dialog.dismiss()
                    showSecondGuide()
                }
                override fun onAdLoaded(ad: AdDisplay) {
                    super.onAdLoaded(ad)
                    ad.setAdListener(object: AdListener.Adapter() {
                        // Tracks whether the reward callback fired, so that a close without a
                        // reward grants nothing.
                        private var rewarded = false

                        override fun onRewarded() {
                            super.onRewarded()
                            rewarded = true
                            dialog.dismiss()
                            showSecondGuide()
                        }
                        // On close the award is claimed only if onRewarded fired. Its dismiss
                        // listener can call showSecondGuide again after onRewarded, which only
                        // resets visibility, replays the animation and reloads the balance.
                        override fun onClosed() {
                            super.onClosed()
                            dialog.dismiss()
                            if (rewarded) claimAward()
                        }
                    })
                    ad.showAd(activity)
                }
            })
    }

    private fun claimAward() {
        // Without a known network, the method returns after the toast, so the award flag and the
        // callback stay untouched.
        if (NetworkUtils.getNetworkType(activity) == NetworkUtils.getUnknownType()) {
            Toast.makeText(activity, activity.getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
            return
        }
        if (onlineGetDialog == null) {
            onlineGetDialog = OnlineGetDialog(activity)
        }
        onlineGetDialog?.run {
            // Only the display is skipped when the dialog is already showing. The preference write
            // and the callback below still run.
            if (!isShowing) {
                showDialog(true)
                setCoins(50000L)
                setOnDismissListener {
                    // Closing the award dialog returns the user to step two and refreshes the
                    // balance shown there.
                    showSecondGuide()
                }
            }
        }
        PreferenceUtils.putBoolean("new_person_award_key", false)
        callBack.onAwardClaimed()
    }

    private fun showSecondGuide() {
        guide1.visibility = View.GONE
        guide2.visibility = View.VISIBLE
        playFToPag()
        // The balance is shown without grouping; for example, 50000 appears as "50000".
        mCoinTv.text = CoinsMgr.loadCoins().toString()
        // The listener is reassigned on each call, so repeated calls do not stack click handlers.
        mCoinTv.setOnClickListener {
            val map: MutableMap<String, String> = mutableMapOf()
            map["content_id"] = "home_exchange_entrance"
            map["value"] = "newprocess"
            EventLogger.logEvent("earn_click", map)
            goToExchange()
        }
    }


    /**
     * Lets the host react to a claimed award and to the jump to the exchange screen.
     */
    interface NewUserGuideCallback {
        fun onAwardClaimed()
        fun onExchangeRequested()
    }

    fun getActivity() : FragmentActivity {
        return activity
    }

   fun showIfFirstTime(): Boolean {
       val key = "key_first_get_50000"
       // The flag is cleared before show, so a first call returns true and shows the guide, and
       // every later call returns false.
       val isFirst = PreferenceUtils.getBoolean(key, true)
       return if (isFirst) {
           PreferenceUtils.putBoolean(key, false)
           show()
           true
       } else false

   }


}
