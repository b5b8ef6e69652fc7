/*
 * One network client, with the same defaults as Brand: type 4 and big type 101.
 */
package vendor

data class WifiClient(
        val ip: String?,
        val mac: String?,
        var manufacturer: String = "unknown",
        var brand: String = "unknown",
        var type: Int? = 4,
        var bigType: Int? = 101)
