/*
 * Plays a looping logo video on the splash screen, gathers user consent, and then asks
 * SplashViewModel to show or skip a splash ad. onCreateView gets the fragment-scoped view model,
 * and onViewCreated wires up the views, the video and a finish listener before it starts the
 * consent step. When the view model reports that the splash is over, the fragment removes itself.
 * Tearing down its view then posts a "splash" result under "FRAGMENT_RESULT". The video pauses and
 * resumes along with the fragment.
 */
package com.xx.wf.ui.splash

import app.analytics.EventLogger
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.ads.NativeAdContainer
import consent.UmpManager

class SplashFragment : BaseFragment() {

    private var mPrivacyContainer: FrameLayout? = null
    private var logoVideo: VideoView? = null
    var logoPlaceholder: ImageView? = null
    private var mAdContainer: NativeAdContainer? = null
    private lateinit var viewModel: SplashViewModel

    private fun checkUMP() {
        // showSplashAd runs only inside the consent callback, so no ad request starts before
        // consent gathering reports back.
        UmpManager.gatherConsent(requireActivity()) {
            showSplashAd()
        }
    }

    private fun destroy() {
        // commitAllowingStateLoss lets the removal go through even after state is saved, for
        // example when the timer fires in the background. If the fragment is detached, activity is
        // null and nothing happens.
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    private fun showSplashAd() {
        viewModel.showAd(this, mAdContainer)
        // The count rises once per consent callback, whether an ad is later loaded or skipped.
        viewModel.recordSplashCount()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is created here so it exists before onViewCreated sets isLoadAd and
        // mListener on it.
        viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        return inflater.inflate(R.layout.splash_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners for "FRAGMENT_RESULT" get this result whenever the view is destroyed,
        // including after destroy removes the fragment.
        val result = Bundle()
        result.putString("result", "splash") // 传递的数据
        setFragmentResult("FRAGMENT_RESULT", result)
    }

    override fun onPause() {
        super.onPause()
        logoVideo?.pause()
    }

    override fun onResume() {
        super.onResume()
        logoVideo?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, for example when the fragment is not built through newInstance, ads
        // load by default.
        viewModel.isLoadAd = arguments?.getBoolean("isloadAd") ?: true
        logoVideo = view.findViewById(R.id.splash_lot_logo)
        logoPlaceholder = view.findViewById(R.id.splash_lot_logo_bg)
        mPrivacyContainer = view.findViewById(R.id.privacy_container)
        EventLogger.logContentEvent("start_view")
        logoVideo?.apply {
            setOnCompletionListener {

            }
            // Once prepared, playback loops. The placeholder stays visible until the first frame
            // renders.
            setOnPreparedListener { mp ->
                mp.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        // Hide the placeholder image once the first video frame is rendered
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            logoPlaceholder?.setVisibility(View.GONE)
                        }
                        // Returning true marks every info event as handled, not only the
                        // rendering-start one.
                        return true
                    }
                })
                mp.isLooping = true
                mp.start()
            }
            setVideoURI(createUri(R.raw.logo)) // 设置视频路径
        }
        // The view model calls this from its countdown. destroy then removes the fragment, which
        // triggers onDestroyView.
        viewModel.mListener = object : SplashViewModel.SplashListener {
            override fun onSplashFinished() {
                destroy()
            }
        }
        // The container must be found before checkUMP so that showAd receives it and not null.
        mAdContainer = view.findViewById(R.id.splash_container)
        checkUMP()
    }

    companion object {
        /**
         * Stores the flag under the same "isloadAd" key that onViewCreated reads.
         */
        fun newInstance(isloadAd: Boolean): SplashFragment {
            return SplashFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isloadAd", isloadAd)
                }
            }
        }
    }
}
