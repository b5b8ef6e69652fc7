/*
 * Holds one vendor-table entry; mac and company are private, yet they still count in equals.
 */
package vendor

data class Brand(private var mac: String = "", private var company: String = "", var brand: String = "unknown", var type: Int = 4, var big_type: Int = 101)
