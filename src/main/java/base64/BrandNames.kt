/*
 * The single brand table lives in the companion. instance holds no state of its own, and brandList
 * only reads the companion map.
 */
package base64

/**
 * Brands the vendor table (R.raw.oui) names, and the drawable suffix of each brand's logo
 * (icon_logo_<suffix>).
 */
class BrandNames {

    /** Brand names in match order: the first one found inside a device name wins. */
    fun brandList(): List<String> = names.keys.toList()

    companion object {
        val instance = BrandNames()

        // A linkedMapOf, so iteration follows the listing order; moving an entry changes which
        // brand wins when two of them appear in one device name.
        val names: Map<String, String> = linkedMapOf(
            "Apple" to "apple",
            "Samsung" to "samsung",
            "Huawei" to "huawei",
            "Xiaomi" to "xiaomi",
            "Google" to "google",
            "Sony" to "sony",
            "Nintendo" to "nintendo",
            "Microsoft" to "microsoft",
            "Intel" to "intel",
            "Dell" to "dell",
            "TP-Link" to "tplink",
            "Netgear" to "netgear",
            "Raspberry Pi" to "raspberrypi",
            "Espressif" to "espressif",
            "Canon" to "canon"
        )
    }
}
