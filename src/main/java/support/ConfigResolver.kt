package support

/**
 * Resolves an ad-unit config that the debug screen keeps encoded. No decoder is part of this
 * build: the text is handed back as it is, so the test ad load finds no ad unit in it and fails.
 */
object ConfigResolver {
    fun resolve(config: String): String = config
}
