/*
 * Stateless debug logging under the AdReporter tag. reportShow turns the source and style codes
 * into text through AdSource and AdStyle, and reportRevenue logs the ad's eCPM.
 */
package adstate

import base64.Logger
import com.xx.adsdk.AdSource
import com.xx.adsdk.AdStyle
import com.xx.adsdk.data.Adobj

/**
 * Writes each shown ad and its eCPM to the ad log.
 */
object AdReporter {
    fun reportShow(ad: Adobj) {
        Logger.logDebugTagged("AdReporter", "show ${AdSource.getAdSourceStr(ad.source)} ${AdStyle.getAdStyleStr(ad.style)} ${ad.adId}")
    }

    fun reportRevenue(ad: Adobj) {
        Logger.logDebugTagged("AdReporter", "revenue ${ad.adId} ecpm ${ad.getEcpm()}")
    }
}
