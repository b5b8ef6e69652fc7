/*
 * Shows a coin and diamond award for one AwardDialogType kind and grants it on one of two paths.
 * The close button grants the base amounts through loadInterstitalAd, which answers at once. The
 * get button shows a rewarded video through AdController and grants only when onRewarded came
 * before the ad closed; the four game and gold-box types get twice the amounts on that path. After
 * a video grant, playAwardAnimation counts the balance labels up from the values captured in
 * initData, and the dialog dismisses when the diamond count ends. The type name in the arguments
 * picks every branch.
 */
package com.xx.wf.ui.home.dialog

import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay
import app.analytics.EventLogger
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseDialogFragment
import com.xx.wf.ads.controller.AdController
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.ui.view.LoadingDialog
import com.xx.wf.ui.view.RewardCoinAnimator
import diamond.data.DiamondCounter
import diamond.data.formatGroupedNumber
import base64.Logger
import org.libpag.PAGFile
import org.libpag.PAGView
import screen.ScreenUtils
import sign.SignInDay
import sign.SignSource

/**
 * Meant to be created through show(): without arguments the amounts stay 0 and mType stays empty,
 * so no branch matches. initData reads views bound in initView, so initView must run first.
 */
class RewardConfirmDialog : BaseDialogFragment() {

    /**
     * Only the names are used: they are stored and compared as strings. NEW_PERSON_AWARD and
     * SIGN_IN_AWARD grant the base amounts on the video path; the other four double them.
     */
    enum class AwardDialogType {
        NEW_PERSON_AWARD,
        SIGN_IN_AWARD,
        GOLD_SPARKING_AWARD,
        GAME_SL,
        GAME_SD,
        GAME_GM
    }

    private val TAG = "AwardConfirmDialog1"

    private lateinit var mCloseBtn: ImageView
    private lateinit var mGetBtn: ConstraintLayout
    private lateinit var mBtnText: TextView
    private lateinit var mTvCoinsSum: TextView
    lateinit var mTvDiamondsSum: TextView
    private lateinit var mTvTitle: TextView
    private lateinit var mPagviewContainer: FrameLayout

    /**
     * The award labels show the amounts passed to show(). The sum labels show balances and are the
     * ones the animation counts.
     */
    private lateinit var mTvAwardCoins: TextView
    private lateinit var mTvAwardDiamonds: TextView

    private lateinit var mIvDiamond: ImageView
    private lateinit var mIvCoins: ImageView

    /**
     * Holds an AwardDialogType name, set from the arguments in initData.
     */
    private var mType: String = ""
    /**
     * The base award from the arguments; the close path grants it as is and the doubling video
     * path grants twice it.
     */
    var coinsNumber: Long = 0
    var diamondNumber: Long = 0
    private lateinit var mRoot: ConstraintLayout

    /**
     * Set only by an ad's onRewarded callback; checked by loadInterstitalAd.
     */
    var mRewarded = false
    /**
     * Replaced each time loadVideoAd runs; dismissed on a load failure and when the ad closes.
     */
    var loadingDialog: LoadingDialog? = null

    private lateinit var mPAGView: PAGView

    private var mDiamondsBefore: Long = 0
    private var mCoinsBefore: Long = 0

    /**
     * 插屏广告
     */
    private fun loadInterstitalAd(onResult: (Boolean) -> Unit) {
        // The callback runs synchronously with true only while no video reward has been marked in
        // this dialog, so closing after a video reward grants no base amount.
        onResult.invoke(!mRewarded)
    }

    /**
     * 视频广告
     */
    private fun loadVideoAd(
        adPosition: AdPositionM? = AdPositionM.createVideo(
            requireActivity(),
            "video_money"
        ), onResult: (Boolean) -> Unit
    ) {
        // When the fragment is detached, nothing is shown and onResult is never invoked.
        val hostActivity = activity
        if (hostActivity != null) {
            loadingDialog = LoadingDialog(hostActivity)
            loadingDialog?.show()
            Logger.logDebug("AwardDialog show ${loadingDialog}")
            // Stays unclickable after a successful load; only a load failure re-enables the
            // button.
            mGetBtn.setClickable(false)
            val controller = AdController.getInstance()
            // The default position is built with requireActivity() when the call is made; the
            // new-person and sign-in branches pass createVideo0 instead.
            controller.loadAd(adPosition!!, object : AdLoadListener() {
                // A failure closes the loading dialog and makes the button clickable again before
                // reporting false, so the caller's toast appears over a dialog that can be
                // retried.
                override fun onAdFailed(code: Int) {
                    super.onAdFailed(code)
                    Logger.logDebug("AwardDialog dismiss 8 ${loadingDialog}")
                    loadingDialog?.dismiss()
                    mGetBtn.setClickable(true)
                    Logger.logDebug("AwardDialog dismiss 8 ${loadingDialog}")
                    onResult.invoke(false)
                }

                // The reward and close callbacks are attached before showAd, so neither event can
                // fire before they are in place.
                override fun onAdLoaded(ad: AdDisplay) {
                    super.onAdLoaded(ad)
                    ad.setAdListener(object : AdListener.Adapter() {
                        override fun onRewarded() {
                            super.onRewarded()
                            mRewarded = true
                        }

                        override fun onClosed() {
                            super.onClosed()
                            Logger.logDebug("AwardDialog dismiss 4")
                            // The loading dialog stays up behind the ad until the ad closes.
                            loadingDialog?.dismiss()
                            // Reports true only when onRewarded fired before the close;
                            // callers grant the reward on that true alone.
                            onResult.invoke(mRewarded)
                        }
                    })
                    // The ad is shown on the activity captured when the load started.
                    ad.showAd(hostActivity)

                }
            })
        }
    }

    /**
     * Adds a RewardCoinAnimator view to mRoot for diamonds and another for coins, each tied to its
     * icon and its sum label, and starts both together. Each progress callback rewrites its sum
     * label with the current value.
     */
    fun playAwardAnimation(onEnd: () -> Unit) {
        RewardCoinAnimator(
            mIvDiamond.context,
            mIvDiamond,
            mDiamondsBefore,
            diamondNumber,
            targetView = mTvDiamondsSum,
            iconRes = R.drawable.icon_anim_diamonds
        ).apply {
            mRoot.addView(this)

            // Only the diamond animator's finish runs onEnd, so the dialog closes when that
            // animation ends; any exception from onEnd is dropped.
            mListener = object : RewardCoinAnimator.Listener {
                override fun onProgress(current: Long) {
                    Logger.logDebug("当前值：" + current)
                    // Overwrites the text initData set, so the label ends on the animator's last
                    // reported value.
                    mTvDiamondsSum.text = current.formatGroupedNumber()
                }

                override fun onFinish() {
                    try {
                        onEnd.invoke()
                    } catch (e: Exception) {
                    }
                }

            }

        }.start()

        RewardCoinAnimator(
            mIvCoins.context,
            mIvCoins,
            mCoinsBefore,
            coinsNumber,
            targetView = mTvCoinsSum,
            iconRes = R.drawable.icon_anim_coin
        ).apply {
            mRoot.addView(this)
            mListener = object : RewardCoinAnimator.Listener {
                override fun onProgress(current: Long) {
                    mTvCoinsSum.text = current.formatGroupedNumber()
                }

                // Coin animation end is ignored; closing depends only on the diamond animator.
                override fun onFinish() {
                }

            }
        }.start()
    }

    /**
     * Every dismissal in this dialog goes through this override, so both dismiss calls run each
     * time.
     */
    override fun dismiss() {
        super.dismiss()
        dismissAllowingStateLoss()
    }

    override fun getAnimId(): Int = R.style.dialogAnimation

    companion object {

        /**
         * The bundle keys must match those read in initData; the type is stored by enum name.
         */
        fun show(
            fmgr: FragmentManager,
            coin: Long,
            diamond: Long,
            awardDialogType: AwardDialogType
        ): BaseDialogFragment {
            val dialog = RewardConfirmDialog()
            val bundle = Bundle()
            // For example, show(fm, 50, 2, GAME_SL) stores coinsNumber 50, diamondNumber 2 and
            // awardType "GAME_SL".
            bundle.putLong("coinsNumber", coin)
            bundle.putLong("diamondNumber", diamond)
            bundle.putString("awardType", awardDialogType.name)
            dialog.arguments = bundle
            dialog.show(fmgr, "wifi_award")
            return dialog
        }


    }

    override val layoutId: Int get() {
        return R.layout.dialog_award_confirm1
    }

    override fun initData() {
        arguments?.let {
            // getLong gives 0 for a missing key, so a bundle without amounts shows and grants 0.
            coinsNumber = it.getLong("coinsNumber")
            diamondNumber = it.getLong("diamondNumber")
            // A missing type falls back to NEW_PERSON_AWARD; all later branches compare mType to
            // enum names as strings.
            mType = it.getString("awardType", AwardDialogType.NEW_PERSON_AWARD.name)
        }

        // Balances are captured here, before any grant, and passed to the animators as their first
        // numeric values.
        mDiamondsBefore = DiamondCounter.diamonds
        mCoinsBefore = CoinsMgr.getCoins()

        // The award labels show the base amounts for every type, also where the video path adds
        // twice them.
        mTvAwardDiamonds.text = diamondNumber.formatGroupedNumber()
        mTvAwardCoins.text = coinsNumber.formatGroupedNumber()

        // The sum labels use loadCoins and loadCurrentDiamonds, not the getCoins and getDiamonds
        // snapshots above.
        mTvCoinsSum.text = CoinsMgr.loadCoins().formatGroupedNumber()
        mTvDiamondsSum.text = DiamondCounter.curDiamonds.formatGroupedNumber()
        // Only the title is set for new-person and sign-in, and only the button text for the
        // doubling types; the other view keeps its layout value.
        when (mType) {
            AwardDialogType.NEW_PERSON_AWARD.name -> {
                mTvTitle.text = getString(R.string.newcomer_reward)
            }
            AwardDialogType.SIGN_IN_AWARD.name -> {
                mTvTitle.text = getString(R.string.sign_in_reward)
            }
            AwardDialogType.GOLD_SPARKING_AWARD.name, AwardDialogType.GAME_SD.name, AwardDialogType.GAME_GM.name, AwardDialogType.GAME_SL.name -> {
                mBtnText.text = getString(R.string.getx2)
            }
        }
    }

    override fun initEvent() {
        // If setting up the close listener throws, the exception is caught and the get button
        // listener is never set.
        try {
            mCloseBtn.setOnClickListener {
                // SIGN_IN and NEW_PERSON closes grant nothing. The game and gold-box closes grant
                // the base amounts only while no video reward has been marked.
                when (mType) {
                    AwardDialogType.SIGN_IN_AWARD.name -> {
                        EventLogger.logEvent("earn_click", mutableMapOf("content_id" to "sign_in_continue"))
                        // Closing here submits no sign-in day; only the video path submits one.
                        dismiss()
                    }

                    AwardDialogType.NEW_PERSON_AWARD.name -> {
                        EventLogger.logEvent(
                            "earn_click",
                            mutableMapOf("content_id" to "newuser_rewards_cancel")
                        )
                        // Closing here leaves new_person_award_key unchanged, so the new-person
                        // award can be offered again.
                        dismiss()
                    }
                    // 游戏
                    AwardDialogType.GAME_GM.name -> {
                        EventLogger.logEvent(
                            "earn_click",
                            mutableMapOf("content_id" to "lucky_box_toast_continue")
                        )
                        loadInterstitalAd {
                            if (it) {
                                // The base amount is granted here only when loadInterstitalAd
                                // reports true.
                                CoinsMgr.addCoins(coinsNumber)
                                // For example, coinsNumber 50 and diamondNumber 2 add 50 coins and
                                // 2 diamonds here, with no animation before the dismiss.
                                DiamondCounter.addDiamonds(diamondNumber)
                            }
                            dismiss()
                        }
                    }
                    AwardDialogType.GAME_SD.name -> {
                        EventLogger.logEvent(
                            "earn_click",
                            mutableMapOf("content_id" to "lucky_draw_toast_continue")
                        )
                        loadInterstitalAd {
                            if (it) {
                                CoinsMgr.addCoins(coinsNumber)
                                DiamondCounter.addDiamonds(diamondNumber)
                            }
                            dismiss()
                        }
                    }
                    AwardDialogType.GAME_SL.name -> {
                        EventLogger.logEvent(
                            "earn_click",
                            mutableMapOf("content_id" to "lucky_go_toast_continue")
                        )
                        loadInterstitalAd {
                            if (it) {
                                CoinsMgr.addCoins(coinsNumber)
                                DiamondCounter.addDiamonds(diamondNumber)
                            }
                            dismiss()
                        }
                    }
                    AwardDialogType.GOLD_SPARKING_AWARD.name -> {
                        EventLogger.logEvent(
                            "earn_click",
                            mutableMapOf("content_id" to "coin_box_toast_continue")
                        )
                        loadInterstitalAd {
                            if (it) {
                                // The gold sparking time is stored only when the reward is
                                // granted, with the same timestamp on the close and video paths.
                                PreferenceUtils.putLong(
                                    "gold_sparking_time_key",
                                    System.currentTimeMillis()
                                )
                                CoinsMgr.addCoins(coinsNumber)
                                DiamondCounter.addDiamonds(diamondNumber)
                            }
                            dismiss()
                        }
                    }
                }

                // Runs after the branch for every type; since loadInterstitalAd calls back
                // synchronously, the branch's dismiss() has already run by then.
                dismissAllowingStateLoss()
            }
            // Each branch starts a video load. On a true result it records the type's side effect,
            // grants the amounts and animates; on false it shows a toast and the dialog stays
            // open.
            mGetBtn.setOnClickListener {
                // A tap after detach does nothing.
                val activity = this@RewardConfirmDialog.activity ?: return@setOnClickListener
                // Only exceptions thrown while the load is being started are caught; the tap then
                // does nothing more.
                try {
                    when (mType) {
                        AwardDialogType.NEW_PERSON_AWARD.name -> {
                            loadVideoAd(
                                AdPositionM.createVideo0(activity, "video_money")
                            ) {
                                if (it) {
                                    // The new-person flag is cleared only after the video closes,
                                    // so a failed load leaves it set.
                                    PreferenceUtils.putBoolean(
                                        "new_person_award_key", false
                                    )

                                    // New-person and sign-in add the base amounts here; only the
                                    // game and gold-box types double on the video path.
                                    CoinsMgr.addCoins(coinsNumber)
                                    DiamondCounter.addDiamonds(diamondNumber)
                                    playAwardAnimation {
                                        dismiss()
                                    }
                                } else {
                                    // On load failure the dialog stays open, and loadVideoAd has
                                    // already re-enabled the button.
                                    Toast.makeText(context, R.string.dialog_toast_loadfail, Toast.LENGTH_SHORT).show()
                                }
                            }
                            // Logged right after the load starts, before the ad result, so it
                            // counts taps rather than completions.
                            EventLogger.logEvent("earn_click", mutableMapOf("content_id" to "newuser_rewards_get"))
                        }

                        // 签到
                        AwardDialogType.SIGN_IN_AWARD.name -> {
                            loadVideoAd(
                                AdPositionM.createVideo0(activity, "video_money")
                            ) {
                                if (it) {
                                    // 视频完成
                                    var signInDay = SignInDay()
                                    signInDay.timestamp = System.currentTimeMillis()
                                    SignSource.submit(signInDay)

                                    CoinsMgr.addCoins(coinsNumber)
                                    DiamondCounter.addDiamonds(diamondNumber)
                                    playAwardAnimation {
                                        dismiss()
                                    }
                                } else {
                                    // An ad closed without onRewarded also reports false, so it
                                    // shows this same load-failure toast.
                                    Toast.makeText(context, R.string.dialog_toast_loadfail, Toast.LENGTH_SHORT).show()
                                }
                            }
                            EventLogger.logEvent("earn_click", mutableMapOf("content_id" to "sign_in_get"))

                        }

                        // 游戏
                        AwardDialogType.GAME_GM.name -> {
                            loadVideoAd { // 展示广告
                                if (it) { // 完成视频流程
                                    // The video path doubles the amount, e.g. coinsNumber 50 adds
                                    // 100 coins; the close-button path adds the base 50.
                                    CoinsMgr.addCoins(coinsNumber * 2)
                                    DiamondCounter.addDiamonds(diamondNumber * 2)
                                    playAwardAnimation {
                                        dismiss()
                                    }
                                } else {
                                    Toast.makeText(context, R.string.dialog_toast_loadfail, Toast.LENGTH_SHORT).show()
                                }
                            }
                            EventLogger.logEvent(
                                "earn_click",
                                mutableMapOf("content_id" to "lucky_box_toast_get")
                            )
                        }
                        AwardDialogType.GAME_SD.name -> {
                            loadVideoAd { // 展示广告
                                if (it) { // 完成视频流程
                                    CoinsMgr.addCoins(coinsNumber * 2)
                                    DiamondCounter.addDiamonds(diamondNumber * 2)
                                    playAwardAnimation {
                                        dismiss()
                                    }
                                } else {
                                    Toast.makeText(context, R.string.dialog_toast_loadfail, Toast.LENGTH_SHORT).show()
                                }
                            }
                            EventLogger.logEvent(
                                "earn_click",
                                mutableMapOf("content_id" to "lucky_draw_toast_get")
                            )
                        }
                        AwardDialogType.GAME_SL.name -> {
                            loadVideoAd { // 展示广告
                                if (it) { // 完成视频流程
                                    CoinsMgr.addCoins(coinsNumber * 2)
                                    DiamondCounter.addDiamonds(diamondNumber * 2)
                                    playAwardAnimation {
                                        dismiss()
                                    }
                                } else {
                                    Toast.makeText(context, R.string.dialog_toast_loadfail, Toast.LENGTH_SHORT).show()
                                }
                            }
                            EventLogger.logEvent("earn_click", mutableMapOf("content_id" to "lucky_go_toast_get"))

                        }
                        AwardDialogType.GOLD_SPARKING_AWARD.name -> {
                            loadVideoAd { // 展示广告
                                if (it) { // 完成视频流程
                                    PreferenceUtils.putLong(
                                        "gold_sparking_time_key",
                                        System.currentTimeMillis()
                                    )
                                    CoinsMgr.addCoins(coinsNumber * 2)
                                    DiamondCounter.addDiamonds(diamondNumber * 2)
                                    playAwardAnimation {
                                        dismiss()
                                    }
                                } else {
                                    Toast.makeText(context, R.string.dialog_toast_loadfail, Toast.LENGTH_SHORT).show()
                                }
                            }
                            EventLogger.logEvent("earn_click", mutableMapOf("content_id" to "coin_box_toast_get"))
                        }
                    }
                } catch (ex: Exception) {

                }

            }
        } catch (e: Exception) {

        }
    }


    override fun initView(view: View) {
        // Binds every lateinit view that initData and both click listeners use, so it must run
        // before them.
        mRoot = view.findViewById(R.id.cl_root)
        mCloseBtn = view.findViewById(R.id.btn_close)
        mBtnText = view.findViewById(R.id.tvDouble)
        mTvDiamondsSum = view.findViewById(R.id.tv_l_diamonds)
        mTvCoinsSum = view.findViewById(R.id.tv_r_coins)
        mTvAwardDiamonds = view.findViewById(R.id.tv_diamond)
        mTvAwardCoins = view.findViewById(R.id.tv_coins)
        mGetBtn = view.findViewById(R.id.clDouble)
        mTvTitle = view.findViewById(R.id.tv_title)
        mIvDiamond = view.findViewById(R.id.iv_diamond)
        mIvCoins = view.findViewById(R.id.iv_coins)
        mPagviewContainer = view.findViewById<FrameLayout>(R.id.pagv_bga)
        // The animation view is built in code with a repeat count of 1, so it plays once per
        // dialog.
        mPAGView = PAGView(requireActivity())
        mPAGView.setRepeatCount(1)
        // Loads the animation file from the app's assets by path and sets it on the view before
        // play starts.
        mPAGView.setComposition(
            PAGFile.Load(
                mPAGView.context?.assets,
                "pag/dialog_award_bmp.pag"
            )
        )
        mPAGView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        mPagviewContainer.addView(mPAGView)
        mPAGView.play()

        var layoutParams = mTvDiamondsSum.layoutParams.apply {
            // Small screens get a 5dp top margin instead of 40dp; the cast requires the label's
            // parent to be a ConstraintLayout.
            if (ScreenUtils.isSmallScreen(activity)) {
                (this as ConstraintLayout.LayoutParams).topMargin =
                    this@RewardConfirmDialog.resources.getDimension(R.dimen.dp_5).toInt()
            } else {
                (this as ConstraintLayout.LayoutParams).topMargin =
                    this@RewardConfirmDialog.resources.getDimension(R.dimen.dp_40).toInt()
            }
        }
        // Assigning the params back applies the changed top margin on the next layout.
        mTvDiamondsSum.layoutParams = layoutParams
    }

    override fun onDestroyView() {
        // Stops the animation before the view hierarchy is torn down.
        mPAGView.stop()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

    }
}
