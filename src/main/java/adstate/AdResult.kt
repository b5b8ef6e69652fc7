package adstate

/**
 * One value of AdController's result LiveData; other is null when no result is pending.
 */
data class AdResult<T>(val other: T? = null)
