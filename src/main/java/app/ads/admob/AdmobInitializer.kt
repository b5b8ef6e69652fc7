/*
 * Holds the single listener passed to MobileAds.initialize and a flag recording that
 * initialization has finished. createInitListener stores the caller's handler and returns that
 * same listener each time, so each call replaces the handler that the next completion will invoke.
 */
package app.ads.admob

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object AdmobInitializer {
    var isInitialized: Boolean = false
    lateinit var initCallback: Function1<InitializationStatus?, Unit?>

    // Marks the SDK as initialized and forwards the status to the registered handler.
    private val initCompleteListener: OnInitializationCompleteListener =
        OnInitializationCompleteListener { initializationStatus: InitializationStatus ->
            isInitialized = true
            initCallback.invoke(initializationStatus)
        }

    fun createInitListener(
        complete: Function1<InitializationStatus?, Unit?>
    ): OnInitializationCompleteListener {
        initCallback = complete
        return initCompleteListener
    }
}
