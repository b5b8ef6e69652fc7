/*
 * Generic two-way result callback of an ad request: the loaded ad or an error code.
 */
package adlistener

/**
 * Result of one ad request made through AdController.
 */
interface AdRequestListener<T> {
    fun onAdLoaded(ad: T)
    fun onAdFailed(errorCode: Int)
}
