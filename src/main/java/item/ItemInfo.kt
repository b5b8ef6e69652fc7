/*
 * Pairs a drawable resource id with a lottery flag as an immutable value.
 */
package item

data class ItemInfo(val drawableId: Int, val lottery: Boolean)
