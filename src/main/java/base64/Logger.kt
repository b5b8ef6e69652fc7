package base64

/**
 * Keeps the last MAX_ENTRIES messages, which the debug screen lists; entries is a snapshot.
 */
object Logger {
    private val MAX_ENTRIES = 500
    private val log = ArrayDeque<String>()
    val entries: List<String> get() = synchronized(log) { log.toList() }
    @JvmStatic
    fun logDebug(message: String?) = add("D: $message")
    @JvmStatic
    fun logError(message: String?) = add("E: $message")
    @JvmStatic
    fun logDebugTagged(tag: String, message: String?) = add("D/$tag: $message")
    @JvmStatic
    fun logErrorTagged(tag: String, message: String?) = add("E/$tag: $message")

    private fun add(line: String) = synchronized(log) {
        log.addLast(line)
        if (log.size > MAX_ENTRIES) log.removeFirst()
    }
}
