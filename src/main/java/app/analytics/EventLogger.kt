/*
 * Every overload ends in the map-based logEvent, so each event becomes exactly one tagged debug
 * line.
 */
package app.analytics

import base64.Logger

/**
 * Analytics events. The analytics service is not part of this build: each event is written to
 * the app's log with its parameters.
 */
object EventLogger {
    val instance = this

    fun logEvent(name: String, params: Map<String, String> = emptyMap()) {
        Logger.logDebugTagged("EventLogger", "$name $params")
    }

    /**
     * The two-string form is a content event: contentType becomes the content_type parameter.
     */
    fun logEvent(name: String, contentType: String) = logContentEvent(name, contentType)

    fun logContentEvent(name: String, contentType: String = "") =
        logEvent(name, mapOf("content_type" to contentType))

    fun sendToFirebase(name: String) = logEvent(name)
}
