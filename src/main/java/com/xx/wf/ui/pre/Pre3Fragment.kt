/*
 * Shows an unlock dialog that loops a raw video with a caption and offers two exits: the unlock
 * view loads and shows a rewarded video ad, and the close button leaves without a reward. The
 * video resource and caption travel in the arguments that show sets; initView reads them into
 * videoPageData, which drives updateVideoPage. The host hears the outcome through
 * mOnDialogFragmentListener as an Intent whose "result" extra is "reward" after the ad closes, or
 * "finish" on close. A LoadingDialog covers the ad load, and dismissDialog closes both it and this
 * dialog.
 */
package com.xx.wf.ui.pre

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.annotation.RawRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.analytics.EventLogger
import com.wifispeed.check.R
import com.xx.adsdk.AdPositionM
import com.xx.wf.BaseDialogFragment
import com.xx.wf.ads.controller.AdController
import com.xx.wf.ui.view.LoadingDialog
import adbase.AdListener
import adlistener.AdLoadListener
import ads.AdDisplay
import base64.Logger

class Pre3Fragment : BaseDialogFragment() {
    private lateinit var mVideoView: VideoView
    private lateinit var mBtnClose: ImageView
    private lateinit var mText: TextView
    private var unlockView: ConstraintLayout? = null

    private var videoPageData: VideoPageData? = null

    private fun animUnlockView() {
        // The keyframes shift the view 5 px right, back, 5 px left and back. Repeat count 5 gives
        // six 250 ms runs, about 1.5 s per burst.
        val shake = ObjectAnimator.ofFloat(unlockView!!, "translationX", 0f, 5f, 0f, -5f, 0f)
        shake.setRepeatCount(5)
        shake.setDuration(250)
        shake.start()
        // Adding the listener after start still works, since only the repeat callback is used and
        // the first repeat comes 250 ms later.
        shake.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
                // The end listener restarts the shake after 3000 ms, so it keeps repeating while
                // the dialog's view lives. This listener removes itself, so it adds that end
                // listener once.
                animator.removeListener(this)
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        if (view == null) return
                        // Each later burst begins 3000 ms after the previous one ends.
                        animator.setStartDelay(3000)
                        animator.start()
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
    }

    private fun clickUnlock() {
        EventLogger.sendToFirebase("unlock2_click_unlock")
        openAd()
    }

    private fun createUri(@RawRes videoRes: Int): Uri {
        return Uri.parse(
            "android.resource://" + context?.packageName + "/" + videoRes
        )
    }

    override val layoutId: Int
        get() = R.layout.fragment_pre3

    override fun initEvent() {
    }

    override fun initView(v: View) {
        unlockView = v.findViewById(R.id.unlockView)
        mVideoView = v.findViewById(R.id.videoView)
        mText = v.findViewById(R.id.tvTitleTips)
        mBtnClose = v.findViewById(R.id.btn_close)
        // Keys must match show. Without arguments videoPageData stays null and no video plays.
        arguments?.let {
            videoPageData = VideoPageData(
                it.getInt("videoRes"),
                it.getString("des", "")
            )
            mText.text = it.getString("des", "")
        }
        unlockView?.setOnClickListener { this.clickUnlock() }
        // dismiss runs first and its Unit result is dropped by let, which only builds the "finish"
        // Intent, so the host is called after the dialog is already dismissed.
        mBtnClose.setOnClickListener {
            EventLogger.sendToFirebase("unlock2_click_home")
            val resultIntent = Intent()
            // 配置回调结果
            mOnDialogFragmentListener?.onResult(
                    dismiss().let {
                        resultIntent.putExtra("result", "finish")
                        resultIntent
                    }
            )
        }
        // Both need the views bound above, and updateVideoPage needs videoPageData, so they run
        // last.
        animUnlockView()
        updateVideoPage()
    }

    override fun initData() = EventLogger.sendToFirebase("unlock2_view")
    /**
     * Pausing and resuming the video follows the fragment's lifecycle, using the mVideoView bound
     * in initView.
     */
    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    override fun onResume() {
        super.onResume()
        mVideoView.resume()
    }

    // 展示广告加载弹窗
    var loadingDialog:LoadingDialog? = null

    //重试次数
    var retry: Int = 0

    private fun openAd() {
        Logger.logDebugTagged(TAG, "请求激励视频")
        // The counter rises before the activity check, so an attempt made without an activity
        // still counts.
        retry++
        val activity = activity ?: return
        loadingDialog = LoadingDialog(activity)
        loadingDialog!!.show()
        AdController
                .getInstance()
                .loadAd(
                        AdPositionM.createVideo0(
                                requireActivity(),
                                "video_wifi"
                        ),
                        object : AdLoadListener() {
                            override fun onAdFailed(errorCode: Int) {
                                super.onAdFailed(errorCode)
                                // This closes the loading dialog and this dialog too, so after the
                                // toast the user must open the unlock dialog again.
                                dismissDialog()
                                if (retry <= AD_RETRY_MAX) {
                                    Toast.makeText(
                                            context,
                                            resources.getString(R.string.pre_toast_loadfali),
                                            Toast.LENGTH_SHORT
                                    )
                                            .show()
                                } else {
                                    Toast.makeText(
                                            context,
                                            resources.getString(R.string.pre_toast_loadfali),
                                            Toast.LENGTH_SHORT
                                    )
                                            .show()

                                }
                            }

                            override fun onAdLoaded(ad: AdDisplay) {
                                super.onAdLoaded(ad)
                                // Setting the listener before showAd ensures onShow and onClosed
                                // are caught.
                                ad.setAdListener(object : AdListener.Adapter() {
                                    override fun onShow() {
                                        super.onShow()
                                        dismissDialog()
                                    }

                                    override fun onClosed() {
                                        super.onClosed()

                                        dismissDialog()
                                        // 配置父组件回调
                                        mOnDialogFragmentListener?.onResult(unlock)
                                    }
                                })
                                // 保证loadingDialog对象存活且仍在显示
                                loadingDialog?.run {
                                    if (isShowing) {
                                        ad.showAd(requireActivity())
                                        dismissDialog()
                                    }
                                }
                            }
                        }
                )
    }
    /**
     * Each read builds a new Intent carrying the "reward" result.
     */
    private val unlock: Intent
        get() {
            val resultIntent = Intent()
            // 配置回调结果
            resultIntent.putExtra("result", "reward")
            return resultIntent
        }
    /**
     * Hides the loading dialog only if it is showing, but always dismisses this dialog.
     */
    fun dismissDialog() {
        loadingDialog?.run {
            if (isShowing) dismiss()
        }
        dismiss()
    }

    /**
     * Without arguments nothing is set. Restarting on completion makes the video loop endlessly.
     */
    private fun updateVideoPage() {
        if (videoPageData != null) {
            mVideoView.requestFocus()
            mVideoView.setVideoURI(createUri(videoPageData!!.videoRes))
            mVideoView.setOnPreparedListener { mVideoView.start() }
            mVideoView.setOnCompletionListener { mVideoView.start() }
        }
    }

    data class VideoPageData(@RawRes val videoRes: Int, val des: String)

    companion object {
        /**
         * With 0, the first failure already has retry 1, so 1 <= 0 is false and the else branch
         * runs.
         */
        const val AD_RETRY_MAX = 0
        const val TAG = "Pre3Fragment"

        /**
         * Stores the video id and caption under the keys initView reads, shows the dialog with the
         * tag p_reward, and returns it to the caller.
         */
        fun show(fmgr: FragmentManager, @RawRes videoRes: Int, des: String): BaseDialogFragment {
            val dialog = Pre3Fragment()
            val args = Bundle()
            args.putInt("videoRes", videoRes)
            args.putString("des", des)
            dialog.arguments = args
            dialog.show(fmgr, "p_reward")
            return dialog
        }
    }
}
