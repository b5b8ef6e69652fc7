/*
 * Holds one device category as a numeric id plus drawable and string resource ids.
 */
package app.device.type

data class DeviceType(
    val typeId: Int,
    val drawableRes: Int,
    val nameRes: Int,
) {
    override fun toString(): String = "Type(id=$typeId, drawable=$drawableRes, name=$nameRes)"
}
