package consent

import android.app.Activity
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Ad consent (UMP): updates the consent status, shows the consent form when the service asks for
 * one, then calls onDone. A failed update also calls onDone, so the start never stops here.
 */
object UmpManager {
    fun gatherConsent(activity: Activity, onDone: () -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { onDone() } },
            { onDone() }
        )
    }
}
