/*
 * Gives each device_table column name through a function, so every query uses one spelling.
 */
package com.xx.wf.db.table

/** Column names of device_table, the devices found by the device scan. */
object DeviceTable {
    fun mac() = "mac"
    fun ipAddr() = "ip_addr"
    fun manufacturer() = "manufacturer"
    fun type() = "type"
    fun flag() = "flag"
}
