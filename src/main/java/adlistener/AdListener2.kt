package adlistener

/**
 * Result of one ad request made through AdController.
 */
interface AdListener2<T> {
    fun onAdLoaded(ad: T)
    fun onAdFailed(errorCode: Int)
}
