package base64

/**
 * Every log method has an empty body, so calls have no effect.
 */
object Logger {
    private val MAX_ENTRIES = 500
    val entries: List<String> = mutableListOf()
    @JvmStatic
    fun logDebug(message: String?) {}
    @JvmStatic
    fun logError(message: String?) {}
    @JvmStatic
    fun logDebugTagged(tag: String, message: String?) {}
    @JvmStatic
    fun logErrorTagged(tag: String, message: String?) {}
}
