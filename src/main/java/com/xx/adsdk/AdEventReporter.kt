/*
 * Sends ad analytics events through EventLogger as an ordered string map of value, content type
 * and ad location, plus an optional callback time in seconds.
 */
package com.xx.adsdk

import app.analytics.EventLogger
import java.util.LinkedHashMap

class AdEventReporter {
    companion object{
        fun track(optCode: String, value: String, contentType: String, callbackTime: Long,adlocation: String) {
            EventLogger.logEvent(optCode, LinkedHashMap<String,String>().apply{
                this["value"] = value
                this["content_type"] = contentType
                this["content_id"] = adlocation
                // Times of zero or below leave the key out; otherwise milliseconds are cut to
                // whole seconds, so 2500 becomes "2".
                if (callbackTime>0)
                    this["callback_time"] = (callbackTime/1000).toString()
            })
        }

        /**
         * Passes zero, so events sent here never carry callback_time.
         */
        fun trackWithoutTime(optCode: String, value: String, contentType: String, adlocation: String) {
            track(optCode, value, contentType, 0,adlocation)
        }
    }
}
