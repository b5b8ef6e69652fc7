/*
 * Shows a modal reward box that offers a coin award and pays it out only after a rewarded video ad
 * is watched and closed. The views are lateinit, so initViews must run before initData writes text
 * into them and before initListeners attaches clicks. Tapping accept puts up a loading dialog,
 * requests the ad through AdController, and reports the outcome to a callback. That callback
 * credits the coins or shows a failure toast. The back key is swallowed, so the dialog is left via
 * the close icon or a finished ad.
 */
package com.xx.wf.ui.home.dialog

import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay
import app.analytics.EventLogger
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import base64.Logger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseDialog
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.ui.view.LoadingDialog

class BoxRewardDialog(
    activity: FragmentActivity,
    private val boxType: BoxDialogType,
    var coinsNumber: Long
) : BaseDialog(activity, R.style.AlertDialogTheme) {

    enum class BoxDialogType {
        NORMAL
    }

    private val tag = "BoxRewardDialog"
    private var loadingDialog: LoadingDialog? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var clCoinsBtn: TextView
    private lateinit var btnDismiss: ImageView

    override fun getLayoutRes(): Int = R.layout.dialog_award_box

    override fun initData() {
        when (boxType) {
            BoxDialogType.NORMAL -> {
                tvTitle.setText(R.string.dilaog_coin)
                clCoinsBtn.setText(R.string.dilaog_accept_it)
                EventLogger.logEvent(
                    "earn_view",
                    LinkedHashMap<String, String>().apply { put("content_type", "coin_chest_toast") }
                )
            }
        }
        // The award is clamped here, after the texts are set, so the amount later passed to
        // addCoins is this clamped value rather than the constructor argument.
        coinsNumber = CoinsMgr.clampAward(coinsNumber)
    }

    override fun initListeners() {
        clCoinsBtn.setOnClickListener { v: View -> onCoinsButtonClick(v) }
        btnDismiss.setOnClickListener { v: View -> onDismissButtonClick(v) }
    }

    override fun initViews() {
        tvTitle = findViewById(R.id.box_title)
        tvContent = findViewById(R.id.box_content_txt)
        clCoinsBtn = findViewById(R.id.cl_getcoins)
        btnDismiss = findViewById(R.id.box_dismiss)
        // Scales from 0.9 to 1.0 on both axes, pivoting on the view's own centre (0.5, 0.5), so
        // the button grows and shrinks in place.
        val scaleAnimation = ScaleAnimation(
            0.9f, 1.0f, 0.9f,
            1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 1000L
        // -1 is Animation.INFINITE; together with REVERSE the button keeps pulsing 0.9 to 1.0 and
        // back, each half taking 1000 ms.
        scaleAnimation.repeatCount = -1
        scaleAnimation.repeatMode = Animation.REVERSE
        clCoinsBtn.animation = scaleAnimation
        clCoinsBtn.animation.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // The back key is consumed so the dialog cannot be closed with it
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)

    override fun getWindowAnimationRes(): Int = R.style.dialogAnimation

    /**
     * The close icon goes through this type check, so a dialog type added later stays open unless
     * it gets its own branch.
     */
    private fun dismissIfNormal() {
        when (boxType) {
            BoxDialogType.NORMAL -> dismiss()
            else -> {}
        }
    }

    private fun onCoinsButtonClick(view: View) = showRewardAd()

    private fun onDismissButtonClick(view: View) {
        Logger.logDebugTagged("btnCommon", "commonClick")
        dismissIfNormal()
    }

    private fun showRewardAd() {
        when (boxType) {
            BoxDialogType.NORMAL -> {
                // The callback gets false when the ad fails to load and true when a shown ad is
                // closed; coins are credited before the dialog is dismissed.
                loadAndShowAd(AdPositionM.createVideo(getActivity(), "video_money")) { success ->
                    if (success) {
                        CoinsMgr.addCoins(coinsNumber)
                        dismiss()
                    } else {
                        Toast.makeText(context, R.string.dialog_toast_loadfail, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                // Logged right after the ad request is made, whatever its outcome.
                EventLogger.logEvent(
                    "earn_click",
                    LinkedHashMap<String, String>().apply { put("content_id", "coin_chest_toast") }
                )
            }
        }
    }

    private fun loadAndShowAd(adPosition: AdPositionM?, onResult: (Boolean) -> Unit) {
        // The loading dialog is kept in a field so that both listener callbacks below can dismiss
        // it.
        LoadingDialog(getActivity()).also { loadingDialog = it }.show()
        Logger.logDebug("AwardDialog show $loadingDialog")
        AdController.getInstance().loadAd(adPosition!!, object : AdLoadListener() {
            override fun onAdFailed(errorCode: Int) {
                super.onAdFailed(errorCode)
                Logger.logDebug("AwardDialog dismiss 8 $loadingDialog")
                loadingDialog?.dismiss()
                Logger.logDebug("AwardDialog dismiss 8 $loadingDialog")
                onResult(false)
            }

            override fun onAdLoaded(adDisplay: AdDisplay) {
                super.onAdLoaded(adDisplay)
                // The close listener is attached before showAd, so the close of this ad is caught;
                // the loading dialog stays up until then.
                adDisplay.setAdListener(object : AdListener.Adapter() {
                    // Closing the ad counts as success, so the reward is granted on close with no
                    // separate check that the video finished.
                    override fun onClosed() {
                        super.onClosed()
                        Logger.logDebug("AwardDialog dismiss 4")
                        loadingDialog?.dismiss()
                        onResult(true)
                    }
                })
                adDisplay.showAd(getActivity())
            }
        })
    }

    companion object
}
