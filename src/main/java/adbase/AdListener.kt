/*
 * Ad event callbacks, each with an empty default body; Adapter is an open no-op implementation to
 * subclass.
 */
package adbase

/**
 * Behaviour listener of a loaded ad (AdDisplay). Callers override the events they listen to.
 */
interface AdListener {
    fun onClick() {}
    fun onShow() {}
    fun onAdTimeOver() {}
    fun onClosed() {}
    fun onShowFail() {}
    fun onVideoPlayFinish() {}
    fun onRewarded() {}

    open class Adapter : AdListener
}
