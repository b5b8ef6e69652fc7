/*
 * Bridges AppOpenAd's abstract load callback to plain Kotlin function handlers. createLoadCallback
 * must run before the returned callback fires, because both handlers are lateinit and reading one
 * unset throws UninitializedPropertyAccessException. Each call replaces both handlers.
 */
package app.ads.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

object AppOpenAdCallbacks {
    lateinit var loadedCallback: Function1<AppOpenAd?, Unit?>
    lateinit var failedCallback: Function1<LoadAdError?, Unit?>

    // One shared load callback that forwards to the most recently registered handlers.
    private val loadCallback: AppOpenAd.AppOpenAdLoadCallback =
        object : AppOpenAd.AppOpenAdLoadCallback() {
            public override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                failedCallback.invoke(loadAdError)
            }

            // The SDK hands a non-null ad here, although the handler's type also accepts null.
            public override fun onAdLoaded(appOpenAd: AppOpenAd) {
                loadedCallback.invoke(appOpenAd)
            }
        }

    fun createLoadCallback(
         onLoaded: Function1<AppOpenAd?, Unit?>,
         onFailedToLoad: Function1<LoadAdError?, Unit?>
    ): AppOpenAd.AppOpenAdLoadCallback {
        loadedCallback = onLoaded
        failedCallback = onFailedToLoad

        return loadCallback
    }
}
