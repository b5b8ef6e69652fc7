/*
 * Resolves vendor details from a bundled pipe-separated raw resource and shortens free-text brand
 * strings for display. loadBrands streams the resource line by line, keeps only the lines whose
 * key was requested, and maps the two type-name columns through DeviceTypeMapper. matchBrand first
 * looks for a known brand name inside the string, then falls back to the string itself, cut to 14
 * characters.
 */
package vendor

import app.device.type.DeviceTypeMapper
import base64.BrandNames
import base64.Logger
import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object VendorLookup {

    private val tag = "ArpUtil"

    /**
     * Only lines whose first field exactly equals an entry of prefixes are kept, so an empty set
     * yields an empty map.
     */
    @Throws(IOException::class)
    fun loadBrands(prefixes: HashSet<String>): HashMap<String, Brand> {
        val inputStream = MainApplication.app.resources.openRawResource(R.raw.oui)
        val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
        val bufferedReader = BufferedReader(inputStreamReader)
        val result = HashMap<String, Brand>()
        try {
            bufferedReader.use { reader ->
                reader.lineSequence().forEach {
                    val fields = it.split("|")
                    // A later line with the same key replaces the earlier Brand.
                    if (prefixes.contains(fields[0])) {
                        // column 3 holds the big type, column 4 the type
                        result[fields[0]] = Brand(fields[0], fields[1], fields[2], big_type = DeviceTypeMapper.getTypeByName(fields[3]), type = DeviceTypeMapper.getTypeByName(fields[4]))
                    }
                }
            }
        } catch (ex: IOException) {
            Logger.logDebugTagged(tag, "发生IOException")
            ex.printStackTrace()
        } finally {
            inputStream.close()
            inputStreamReader.close()
            bufferedReader.close()
        }
        return result
    }

    /**
     * 如果字符串包含这个才能识别
     */
    fun matchBrand(brand: String): String {
        val brands = BrandNames.instance.brandList()
        brands.forEach {
            // This is a case-insensitive substring test taken in list order, so the first listed
            // name found wins, and the list's own spelling is returned.
            if (brand.trim().toUpperCase().contains(it.toUpperCase())) {
                return it
            }
        }
        if (brand != "unknown") {
            return if (brand.length <= 14) {
                brand
            } else {
                // For example, a 20-character name keeps only its first 14 characters.
                brand.subSequence(0, 14).toString()
            }
        }
        return "unknown"
    }
}
