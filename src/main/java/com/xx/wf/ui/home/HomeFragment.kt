/*
 * Runs the home screen: coin and diamond balances, an online-time clock with a video-ad reward,
 * sign-in and box rewards, and a scratch card game with a lockable bonus level. onViewCreated
 * binds the views first, then creates the two view models, wires the click listeners and timer,
 * sets up the scratch card, and finally asks the host to start its new-user guide. Reward dialogs
 * are created lazily, kept in nullable fields and reused. Most of them call refreshCoins when
 * dismissed, so the balance labels re-read the stored totals. A first-run chain (diamond exchange
 * result, then a balance refresh) ends by showing the scratch card guide.
 */
package com.xx.wf.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.xx.wf.BaseFragment
import com.xx.wf.common.reward.CoinsMgr
import com.xx.wf.common.utils.NetworkUtils
import com.xx.wf.common.utils.PreferenceUtils
import com.xx.wf.findView
import com.xx.wf.ui.exchange.ExchangeCashActivity
import com.xx.wf.ui.home.dialog.BoxRewardDialog
import com.xx.wf.ui.home.dialog.CoinsExchangeTipDialog
import com.xx.wf.ui.home.dialog.ExchangeDiamondsForGoldcoinsDialog
import com.xx.wf.ui.home.dialog.ExchangeDiamondsForGoldcoinsDoneDialog
import com.xx.wf.ui.home.dialog.RewardConfirmDialog
import com.xx.wf.ui.home.dialog.OnlineGetDialog
import com.xx.wf.ui.home.dialog.OnlineTipsDialog
import com.xx.wf.ui.home.dialog.SignInFinishDialog
import com.xx.wf.ui.home.timertask.RxTimerUtil
import com.xx.wf.ui.home.vm.GGKViewModel
import com.xx.wf.ui.home.vm.HomeViewModel
import com.xx.wf.ui.luck.ggk.GGKGuideView
import com.xx.wf.ui.luck.ggk.GGKInfo
import com.xx.wf.ui.luck.ggk.GGKView
import com.xx.wf.ui.view.RewardCoinAnimator
import com.xx.wf.ui.view.bottombar.ImageUtils
import com.yy.mobile.rollingtextview.RollingTextView

import app.analytics.EventLogger
import base64.Logger
import diamond.data.DiamondCounter
import diamond.data.formatGroupedNumber
import sign.SignSource

import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import com.wifispeed.check.R

class HomeFragment : BaseFragment() {

    private var mNestedScrollView: NestedScrollView? = null
    /**
     * Online reward and tips dialogs are created on first use and then reused for the life of the
     * fragment, so each is built with whatever activity was attached at that moment.
     */
    private var mSignInFinishDialog: SignInFinishDialog? = null
    private var mOnlineGetDialog: OnlineGetDialog? = null
    private var mOnlineTipsDialog: OnlineTipsDialog? = null
    private lateinit var mTimeBtn: ImageView
    private lateinit var tvGetCoinsNum: RollingTextView
    private lateinit var tvCoins: TextView
    private lateinit var tvDiamonds: TextView
    private lateinit var mNewUserBtn: ImageView
    private lateinit var rlAd: RelativeLayout
    private lateinit var mWithdrawBtn: ImageView
    private lateinit var mSigninBtn: ImageView
    /**
     * Both dialogs are cached like the others; constructor arguments such as the 5000 amount are
     * fixed by the first call that creates them.
     */
    private var mBoxAwardDialog: BoxRewardDialog? = null
    private var mCoinsExchangeTipDialog: CoinsExchangeTipDialog? = null
    private lateinit var mRoot: ConstraintLayout
    private lateinit var mLockLayout: ViewGroup
    private var mLockImg: ImageView? = null
    private lateinit var mGGKLockBtn: AppCompatButton
    private lateinit var mGGKView: GGKView
    /**
     * Its visibility also acts as the state read by showOnlineDialog: while visible, the online
     * reward dialog is given the 50000 amount.
     */
    private lateinit var mNewUserAwardGuide: ViewGroup

    private lateinit var mHomeViewModel: HomeViewModel
    private lateinit var mGGKViewModel: GGKViewModel
    /**
     * Stays null unless showGGKGuide found a first play, so the scratch start listener's hide call
     * does nothing in later sessions.
     */
    private var mGGKguideView: GGKGuideView? = null


    private lateinit var mRewardCount: TextView
    private lateinit var mRewardIcon: ImageView
    private lateinit var mRewardMatch: ImageView


    companion object {
        private const val TAG = "HomeFragment"

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * The listener is only stored when the host activity implements FragmentListener; otherwise
     * the safe call in initFirstGuide sends nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseFragment.FragmentListener) {
            mFragmentListener = context
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared timer is stopped in onStop and cancelled here; startTimer is only called from
        // initEvent.
        RxTimerUtil.cancelTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // mGGKView is a lateinit bound in initGGK, so this assumes onViewCreated finished; it
        // frees the scratch card bitmaps when the view hierarchy goes away.
        mGGKView.recycleBitmaps()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initView binds rlAd and the other views that initViewModel and initEvent
        // use. initViewModel creates mGGKViewModel, which initEvent and initGGK rely on.
        initView(view)
        initViewModel()
        initEvent()
        initGGK()
        initFirstGuide()
    }

    private fun initView(view: View) {
        mNestedScrollView = findView(R.id.nsv_container) as NestedScrollView
        mLockLayout = findView(R.id.ggk_lock_container) as ViewGroup
        mGGKLockBtn = findView(R.id.ggk_lock_btn) as AppCompatButton
        mLockImg = findView(R.id.ggk_lock_img) as ImageView
        mTimeBtn = view.findViewById(R.id.home_time)
        mNewUserBtn = view.findViewById(R.id.home_newuser)
        mWithdrawBtn = view.findViewById(R.id.home_tixian)
        mSigninBtn = view.findViewById(R.id.home_signin)
        tvGetCoinsNum = view.findViewById(R.id.tvGetCoinsNum)
        tvCoins = view.findViewById(R.id.tv_coins)
        tvDiamonds = view.findViewById(R.id.tv_diamonds)
        rlAd = view.findViewById(R.id.rlAd)
        mRewardCount = view.findViewById(R.id.ggk_win_count)
        mRewardIcon = view.findViewById(R.id.ggk_win_img)
        mRewardMatch = view.findViewById(R.id.ggk_match_img)
        mNewUserAwardGuide = view.findViewById(R.id.guide_first_50000)
        mRoot = findView(R.id.cl_root) as ConstraintLayout
        //默认加载新人福利领取
        refreshNewUserCoins()
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun initViewModel() {
        // Both view models are scoped to this fragment, so they keep their state across view
        // recreation while the fragment lives.
        mHomeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        mGGKViewModel = ViewModelProvider(this).get(GGKViewModel::class.java)

        // Observing with the fragment itself rather than its view lifecycle keeps the observer
        // until the fragment is destroyed. A result arrives here after the time button requests a
        // video ad.
        mHomeViewModel.onlineAdLoadResultMLD.observe(this) { isLoadSuccess ->
            if (isLoadSuccess) {
                // Order matters: showOnlineDialog reads mNewUserAwardGuide's visibility to decide on
                // the 50000 amount. The flag is cleared and the guide hidden only afterwards;
                // swapping these lines would drop that amount.
                showOnlineDialog()
                PreferenceUtils.putBoolean("new_person_award_key", false)
                refreshNewUserCoins()
            } else {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.pre_toast_loadfali),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        activity?.let {
            mHomeViewModel.loadNativeAd(it, rlAd)
        }
    }

    private fun showOnlineDialog() {
        // With no network, the dialog is skipped and only a toast is shown; the reward flag in the
        // caller is still cleared afterwards.
        if (activity?.let { NetworkUtils.getNetworkType(it) } == NetworkUtils.getUnknownType()) {
            Toast.makeText(
                activity,
                activity?.getString(R.string.network_anomaly),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        this.activity?.let {
            if (mOnlineGetDialog == null) {
                mOnlineGetDialog = OnlineGetDialog(it)
            }
            // Guards against showing the reused dialog twice; a call while it is already open
            // changes nothing, including the dismiss listener.
            if (mOnlineGetDialog != null && !mOnlineGetDialog!!.isShowing) {
                mOnlineGetDialog?.showDialog(false)
                if (mNewUserAwardGuide.visibility == View.VISIBLE) {
                    // Set after showDialog so the 50000 amount replaces what the dialog shows by
                    // default for new users.
                    mOnlineGetDialog?.setCoins(50000)
                }
                mOnlineGetDialog?.setOnDismissListener {
                    refreshCoins()
                }
            }
        }
    }

    private fun initEvent() {
        // Starts the first-run dialog chain; the scratch guide is only offered once that chain
        // reaches its end callback.
        tryShowFirstDialog {
            showGGKGuide()
        }
        RxTimerUtil.startTimer({
            // The countdown is not updated while the online reward dialog is showing
            if (mOnlineGetDialog?.isShowing != true) {
                //字符串的匹配格式中 %02d 表示输出2位整数，如果不足2位前面补0；如果超过两位则输出实际位数。
                val onlineSeconds: Long = RxTimerUtil.getTickCount()
                val minutes: Long = onlineSeconds / 60
                // Example: onlineSeconds 3725 gives minutes 62, so the label reads "01:02:05". Hours
                // are not capped at two digits, so 100 hours or more prints three.
                val label: String = String.format(
                    "%02d:%02d:%02d",
                    minutes / 60,
                    minutes % 60,
                    onlineSeconds % 60
                )
                // The clock text is also read by the time button's listener, which treats
                // "00:00:00" as its special case.
                tvGetCoinsNum.text = label
            }
        }, 1000)
        val pos = intArrayOf(0, 1)
        if (isAdded) {
            pos[0] = resources.getDimension(R.dimen.dp_8).toInt()
            pos[1] = resources.getDimension(R.dimen.dp_5).toInt()
        }
        mNewUserBtn.setOnClickListener {
            //领取现金
            showBoxAwardDialog(false) {}
        }
        //体现
        mWithdrawBtn.setOnClickListener {
            showCoinExchangeTipDialog {}
        }
        mSigninBtn.setOnClickListener {
            activity?.let {
                // Sign-in state is checked against the current time on each tap, so the same
                // button offers the reward once and then opens the finished dialog.
                if (!SignSource.isSignedIn(System.currentTimeMillis())) {
                    //弹签到奖励
                    if (activity != null) {
                        RewardConfirmDialog.show(
                            childFragmentManager,
                            CoinsMgr.clampAward(8000),
                            DiamondCounter.capAward(8000),
                            RewardConfirmDialog.AwardDialogType.SIGN_IN_AWARD
                        ).setOnDismissListener {
                            refreshCoins()
                        }
                    }
                } else {
                    if (mSignInFinishDialog == null) {
                        mSignInFinishDialog = SignInFinishDialog(it)
                    }
                    mSignInFinishDialog?.show()
                }
            }
        }
        //立即领取
        mTimeBtn.setOnClickListener {
            EventLogger.logEvent("earn_click", LinkedHashMap<String, String>().apply { put("content_id", "online_get") })
            // Zero on the clock opens the tips dialog; any other value requests a video ad, whose
            // load result is delivered to onlineAdLoadResultMLD and then to showOnlineDialog.
            if ("00:00:00" == tvGetCoinsNum.text) {
                activity?.let {
                    if (mOnlineTipsDialog == null) {
                        mOnlineTipsDialog = OnlineTipsDialog(it)
                    }
                    mOnlineTipsDialog?.show()
                }
            } else {
                activity?.let {
                    mHomeViewModel.loadVideoAd(it)
                }
            }
        }
        tvDiamonds.setOnClickListener {
            // The dialog is shown without a dismiss listener here, so the balance labels are only
            // refreshed on the next onResume or another refresh.
            ExchangeDiamondsForGoldcoinsDialog.show(childFragmentManager)
        }
        tvCoins.setOnClickListener {
            activity?.let {
                EventLogger.logEvent("earn_click", LinkedHashMap<String, String>().apply { put("content_id", "home_exchange_entrance") })
                ExchangeCashActivity.launch(it, false)
            }
        }
        mGGKLockBtn.setOnClickListener {
            if (activity == null) {
                tryUnlockGGK()
                return@setOnClickListener
            }
            EventLogger.logEvent("earn_click", LinkedHashMap<String, String>().apply { put("content_id", "scratch_unlock") })
            if (activity?.let { NetworkUtils.getNetworkType(it) } == NetworkUtils.getUnknownType()) {
                Toast.makeText(activity, activity?.getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
            } else {
                // The unlock runs inside the ad callback, so the lock overlay stays until the view
                // model reports the video finished; the button is made clickable again at the same
                // time.
                mGGKViewModel.loadVideoAd(activity!!) {
                    mGGKLockBtn.isClickable = true
                    tryUnlockGGK()
                }
            }
        }

    }

    private fun initFirstGuide() {
        // Posting defers the event until after the current layout pass, so the host's guide can
        // measure views that are already laid out.
        view?.post {
            mFragmentListener?.onFragmentEventCallback("go_newuser_guide")
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun initGGK() {
        mGGKView = findView(R.id.scratch_view) as GGKView
        mGGKView.visibility = View.VISIBLE
        mGGKView.setOnStartListener {
            mGGKguideView?.hide()
        }
        // The completed card info may be null; saving and payout need it, but the discard
        // animation and the event log run in every case.
        mGGKView.setOnCompleteListener {
            if (it != null) {
                mGGKViewModel.saveFirstPlay()
                mGGKViewModel.savePlayCount(it)
                if (it.payout > 0) {
                    // Coins are added only when the animation finishes; until then the label is
                    // driven by the animator's progress values and the stored total is unchanged.
                    playAwardAnimation(it) {
                        CoinsMgr.addCoins(it.payout)
                    }
                }
            }
            initAnimateLayout(it)
            EventLogger.logEvent("earn_click", LinkedHashMap<String, String>().apply { put("content_id", "scratch_gametimes") })
        }
        // Fires when a new card's data is ready: the reward preview is updated and the view model
        // evaluates the level for locking.
        mGGKView.setDataCompleteListener {
            refreshData(it)
            mGGKViewModel.levelState(it)
        }
        mGGKView.setBgColor(Color.WHITE)
        mGGKView.setMaxRange(75f)
        mGGKView.setDividerColor(Color.WHITE)
        // Each new card from the view model replaces the data and resets the scratched surface, so
        // the next card starts fully covered.
        mGGKViewModel.ggkLiveData.observe(this) {
            mGGKView.setData(it)
            mGGKView.reset()
        }
        // The first load asks for first-play data; later loads in refreshGGKView always pass
        // false.
        mGGKViewModel.getData(mGGKViewModel.isFirstPlay)
        mGGKViewModel.ggkLockLiveData.observe(this) {
            Logger.logDebug("当前对比：it.ggkInfo.level=${it.ggkInfo.level} lastLockLevel=${it.lastLockLevel}")
            // The overlay is only considered when the current card's level equals the stored lock
            // level; other levels leave the lock layout as it is.
            if (it.ggkInfo.level == it.lastLockLevel)
                tryLockGGK(it.ggkInfo)
        }
    }

    private fun tryShowFirstDialog(onEnd: () -> Unit) {
        // The chain waits until the fragment is resumed, so dialogs are not shown from a stopped
        // or paused state.
        lifecycleScope.launchWhenResumed {
            judgeShowExchangeDiamonds(onEnd)
        }
    }

    private fun initAnimateLayout(info: GGKInfo?) {
        val scratchCard = findView(R.id.scratch_scratch) as CardView
        // Needs the card to be laid out with a non-zero size, since Bitmap.createBitmap throws for
        // a width or height of 0.
        val bitmap = Bitmap.createBitmap(
            scratchCard.width,
            scratchCard.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val contentView = findView<View>(R.id.scratch_discard_anim_img)
        // The drawable wraps the same bitmap, so drawing the card into the canvas afterwards still
        // shows up in this background.
        contentView.background = BitmapDrawable(resources, bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        scratchCard.draw(canvas)

        val contentAnimView = findView(R.id.scratch_discard_anim) as CardView

        contentAnimView.visibility = View.VISIBLE

        // The next card is requested while the snapshot of the old one covers it, so the swap is
        // hidden behind the animation.
        refreshGGKView()
        // Cancels any previous flight before starting a new one, so two finished cards in quick
        // succession do not stack animations.
        contentAnimView.animate().cancel()
        // Over 700 ms the snapshot moves 1330 px left, 100 px down and turns 25 degrees; the end
        // action resets all three and hides the view for the next card.
        contentAnimView.animate()
            .translationX(-1330f)
            .translationY(100f)
            .rotation(25f)
            .setDuration(700)
            .withEndAction {
                contentAnimView.translationX = 0f
                contentAnimView.translationY = 0f
                contentAnimView.rotation = 0f
                contentAnimView.visibility = View.GONE
            }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads both balances on every resume, so changes made on other screens show up here.
        refreshCoins()
        Logger.logDebugTagged("Lifecycle", "==onActivityCreated ${HomeFragment::class.java.simpleName} end")
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onStop() {
        super.onStop()
        RxTimerUtil.stop()
    }

    fun refreshCoins() {
        // Each balance is read on the IO dispatcher and written on the main thread through
        // lifecycleScope; on an exception the trace is printed and the label keeps its old text.
        lifecycleScope.launch {
            flow {
                emit(CoinsMgr.loadCoins().formatGroupedNumber())
            }
                .flowOn(Dispatchers.IO)
                .catch { e -> e.printStackTrace() }
                .collect {
                    tvCoins.text = it
                }
        }

        lifecycleScope.launch {
            flow {
                emit(DiamondCounter.curDiamonds.formatGroupedNumber())
            }
                .flowOn(Dispatchers.IO)
                .catch { e -> e.printStackTrace() }
                .collect {
                    tvDiamonds.text = it
                }
        }
    }


    private fun judgeShowExchangeDiamonds(onEnd: () -> Unit) {
        val diamonds = DiamondCounter.getConvertibleDiamonds()
        // With convertible diamonds, the chain continues only after the result dialog is
        // dismissed; with none, it continues as soon as the fragment is resumed.
        if (diamonds > 0) {
            ExchangeDiamondsForGoldcoinsDoneDialog.show(childFragmentManager, diamonds).setOnDismissListener {
                judgeShowNewPersonDialog(onEnd)
            }
        } else {
            lifecycleScope.launchWhenResumed {
                judgeShowNewPersonDialog(onEnd)
            }
        }
    }

    private fun judgeShowNewPersonDialog(onEnd: () -> Unit) {
        refreshCoins()
        onEnd()
    }

    private fun judgeShowSignInDialog(onEnd: () -> Unit) {
        if (activity?.let { NetworkUtils.getNetworkType(it) } == NetworkUtils.getUnknownType()) {
            Toast.makeText(
                activity,
                activity?.getString(R.string.network_anomaly),
                Toast.LENGTH_SHORT
            ).show()
            onEnd()
            return
        }
        if (!SignSource.isSignedIn(System.currentTimeMillis())) {
            //弹签到奖励
            if (activity != null) {
                RewardConfirmDialog.show(
                    childFragmentManager,
                    CoinsMgr.clampAward(8000),
                    DiamondCounter.capAward(8000),
                    RewardConfirmDialog.AwardDialogType.SIGN_IN_AWARD
                ).setOnDismissListener {
                    refreshCoins()
                    lifecycleScope.launchWhenResumed {
                        showBoxAwardDialog(true, onEnd)
                    }
                }
            }
        } else {
            lifecycleScope.launchWhenResumed {
                showBoxAwardDialog(true, onEnd)
            }
        }
    }

    /**
     * When the cached dialog is already showing, nothing is shown and onEnd is never called, so
     * any chain waiting on it stops there.
     */
    private fun showBoxAwardDialog(showCoinTip: Boolean, onEnd: () -> Unit) {
        activity?.let {
            if (mBoxAwardDialog == null) {
                mBoxAwardDialog = BoxRewardDialog(
                    it,
                    BoxRewardDialog.BoxDialogType.NORMAL,
                    5000
                )
            }
            if (mBoxAwardDialog != null && !mBoxAwardDialog!!.isShowing) {
                mBoxAwardDialog?.show()
                mBoxAwardDialog?.setOnDismissListener {
                    // Continuing waits for the resumed state; with showCoinTip true the tip dialog
                    // takes over and calls onEnd on its own dismissal.
                    lifecycleScope.launchWhenResumed {
                        refreshCoins()
                        if (showCoinTip) {
                            showCoinExchangeTipDialog(onEnd)
                        } else {
                            onEnd()
                        }
                    }
                }
            }
        }
    }

    private fun showCoinExchangeTipDialog(onEnd: () -> Unit) {
        activity?.let {
            if (mCoinsExchangeTipDialog == null) {
                mCoinsExchangeTipDialog =
                    CoinsExchangeTipDialog(
                        it,
                        5000
                    )
            } else {
                // A reused dialog is asked to refresh its amount, since the constructor value was
                // only applied on the first creation.
                mCoinsExchangeTipDialog?.refreshCoins()
            }
            lifecycleScope.launchWhenResumed {
                // As with the box dialog, a call while the tip dialog is open skips it and its
                // onEnd.
                if (mCoinsExchangeTipDialog != null && !mCoinsExchangeTipDialog!!.isShowing) {
                    mCoinsExchangeTipDialog?.show()
                    mCoinsExchangeTipDialog?.setOnDismissListener {
                        refreshCoins()
                        onEnd()
                    }
                }
            }
        }
    }

    private fun tryUnlockGGK() {
        // Clears the view model's level state and hides the overlay; the overlay returns only when
        // a later card reaches the lock level again.
        mGGKViewModel.resetLevelState()
        mLockLayout.visibility = View.INVISIBLE
    }


    private fun playAwardAnimation(info: GGKInfo, onEnd: () -> Unit) {
        // The animator counts from the current stored total upward by the payout and flies coin
        // icons from the reward icon to the coin label.
        val view = RewardCoinAnimator(
            mRewardIcon.context,
            mRewardIcon,
            CoinsMgr.getCoins(),
            info.payout,
            targetView = tvCoins,
            iconRes = R.drawable.icon_anim_coin
        )
        mRoot.addView(view)
        // The listener is attached before start so the first progress value and the finish
        // callback are not missed.
        view.mListener = object : RewardCoinAnimator.Listener {
            override fun onProgress(value: Long) {
                tvCoins.text = value.formatGroupedNumber()
            }

            override fun onFinish() {
                onEnd()
            }
        }
        view.start()
    }

    private fun tryLockGGK(info: GGKInfo) {
        if (info.isBonusLevel()) {
            // The overlay is only set up when it is not already visible, so repeated lock events
            // for the same level do not reload the cover.
            if (mLockLayout.visibility != View.VISIBLE) {
                mLockLayout.visibility = View.VISIBLE
                // The cover image is blurred with radius 20 and only preloaded, since there is no
                // ImageView target; the listener puts the result in place.
                Glide.with(this).load(ImageUtils.getImage(activity, info.coverId)).apply(RequestOptions.bitmapTransform(MultiTransformation(BlurTransformation(20)))).listener(
                    object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return true
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            mLockLayout.setBackgroundDrawable(resource)
                            // Returning true tells Glide the listener handled the result, so the
                            // drawable is used only as this background.
                            return true
                        }
                    }
                ).preload()
            }
        } else {
            mLockLayout.visibility = View.INVISIBLE
        }
    }

    private fun refreshGGKView() {
        mGGKViewModel.getData(false)
    }

    fun showGGKGuide() {
        // The guide is bound and shown only on first play; its completion records that first play
        // in the view model.
        if (mGGKViewModel.isFirstPlay) {
            mGGKguideView = findView(R.id.guide_view) as GGKGuideView
            mGGKguideView?.setup()
            mGGKguideView?.setOnCompleteListener {
                mGGKViewModel.saveFirstPlay()
            }
            mGGKguideView?.show()
        }
    }

    private fun refreshData(info: GGKInfo) {
        // A Dollar win shows the dollar icon; any other win type falls back to the coin icon.
        mRewardIcon.setImageResource(
            if (info.winType == GGKInfo.WinType.Dollar) {
                R.drawable.ggk_dollar
            } else {
                R.drawable.ggk_coins
            }
        )
        mRewardCount.text = info.reward.toString()
        mRewardMatch.setImageResource(info.x3DrawableId)
    }

    fun refreshNewUserCoins() {
        // The flag defaults to true when never stored, so the new-user guide stays visible until a
        // successful online reward ad sets it to false.
        val showGuide = PreferenceUtils.getBoolean("new_person_award_key", true)
        if(showGuide){
            mNewUserAwardGuide.visibility = View.VISIBLE
        }else{
            mNewUserAwardGuide.visibility = View.GONE
        }
    }

}
