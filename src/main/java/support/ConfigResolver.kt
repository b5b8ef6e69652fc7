/*
 * resolve returns exactly the string it was given, unchanged.
 */
package support

/**
 * Resolves an ad-unit config that the debug screen keeps encoded. No decoder is part of this
 * build: the text is handed back as it is, so AdPositionM's constructor throws a JSONException on it
 * and the test ad load asks for no ad.
 */
object ConfigResolver {
    fun resolve(config: String): String = config
}
