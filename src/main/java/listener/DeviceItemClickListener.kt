package listener

/**
 * Row click of the device lists. secondPosition is the child position in grouped lists; flat
 * lists leave it at 0.
 */
interface DeviceItemClickListener<T> {
    fun onItemClick(item: T, position: Int, secondPosition: Int = 0)
}
