/*
 * Either Loaded or Error; both carry the module id, and Error adds the failure code.
 */
package adstate

/**
 * Outcome of a load for the position vid moduleId.
 */
sealed class AdState(val moduleId: String) {
    class Loaded(moduleId: String) : AdState(moduleId)
    class Error(moduleId: String, val errorCode: Int) : AdState(moduleId)
}
