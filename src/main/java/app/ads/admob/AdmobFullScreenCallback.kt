/*
 * Extension factories on AdmobAdBase that build SDK callbacks. These callbacks read the loader's
 * listener through getAdListener when each event fires. Because that lookup is null-safe, an event
 * that arrives while no listener is set is simply dropped.
 */
package app.ads.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener

/**
 * Forwards a full-screen AdMob ad's events to the listener of the loader's current load.
 */
internal fun AdmobAdBase.fullScreenCallback() = object : FullScreenContentCallback() {
    override fun onAdClicked() {
        getAdListener()?.onClick()
    }

    override fun onAdDismissedFullScreenContent() {
        getAdListener()?.onClose()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        getAdListener()?.onShowFailed()
    }

    override fun onAdShowedFullScreenContent() {
        getAdListener()?.onShown()
    }
}

/**
 * Paid values go to the listener's onPaid, through the same lazy, null-safe lookup.
 */
internal fun AdmobAdBase.paidListener() = OnPaidEventListener { value -> getAdListener()?.onPaid(value) }
