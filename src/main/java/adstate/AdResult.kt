package adstate

/**
 * One value of AdController's result LiveData; state is null when no result is pending.
 */
data class AdResult<T>(val state: T? = null)
