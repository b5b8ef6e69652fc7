package adbase

/**
 * Behaviour listener of a loaded ad (AdDisplay). Callers override the name they listen with; each
 * event passes down its chain of names, so any one of them fires.
 */
interface AdListener {
    fun onClick() = onAdClicked()
    fun onAdClicked() {}
    fun onShow() = onAdShowed()
    fun onAdShowed() = onAdShown()
    fun onAdShown() {}
    fun onAdTimeOver() {}
    fun onClosed() {}
    fun onShowFail() = onFail()
    fun onFail() {}
    fun onVideoPlayFinish() {}
    fun onEarnedReward() = onReward()
    fun onReward() = onRewarded()
    fun onRewarded() {}

    open class Adapter : AdListener
}
