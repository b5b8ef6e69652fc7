/*
 * Stores and reads DeviceInfo rows in device_table through the injected helper, using the MAC
 * address as the row key. The write methods turn their input into operation objects and pass the
 * whole batch to the helper in one call. findByMac reads rows back through a Cursor. insertDevice,
 * updateDevices and findByMac must list the same seven columns in matching pairs.
 */
package app.device.storage

import android.content.ContentValues
import android.database.Cursor
import com.xx.wf.db.DatabaseException
import com.xx.wf.db.TableOperation
import com.xx.wf.db.UpdateOperation
import com.xx.wf.db.WhereOperation
import com.xx.wf.db.helper.BaseDatabaseHelper
import com.xx.wf.db.table.DeviceTable
import com.xx.wf.ui.network_squatter.model.DeviceInfo

class DeviceDao(dbHelper: BaseDatabaseHelper) {
    /**
     * database helper
     */
    private var helper: BaseDatabaseHelper? = dbHelper

    /**
     * delete device info from database
     * @param infos delete list
     */
    @Throws(DatabaseException::class)
    fun deleteDevices(infos: List<DeviceInfo>) {
        // Builds one delete condition per device, matched only on MAC, so devices that share a MAC
        // produce duplicate conditions.
        val wheres: MutableList<WhereOperation> = ArrayList()
        for (d in infos) {
            val where = WhereOperation("device_table", (DeviceTable.mac() + "=?"), arrayOf(d.mac))
            wheres.add(where)
        }
        helper?.deleteModels(wheres)
    }

    /**
     * add device info
     * @param info the data
     */
    @Throws(DatabaseException::class)
    fun insertDevice(info: DeviceInfo) {
        val values = ContentValues()
        values.put(DeviceTable.mac(), info.mac)
        values.put(DeviceTable.ipAddr(), info.ipAddr)
        values.put(DeviceTable.manufacturer(), info.manufacturer)
        values.put(DeviceTable.type(), info.type)
        values.put("big_type", info.bigType)
        values.put("brand", info.brand)
        // The flag column is filled from info.unknown, and findByMac reads it back as the last
        // constructor argument, so both places must keep that pairing.
        values.put(DeviceTable.flag(), info.unknown)
        val operation = TableOperation("device_table", values)
        helper?.insertEntities(operation)
    }


    /**
     * find device info by mac address
     * @param mac device mac address
     */
    fun findByMac(mac: String): DeviceInfo? {
        var deviceInfo: DeviceInfo? = null
        var query: Cursor? = null
        try {
            // Any exception from the query or from the column reads is printed and swallowed
            // below, so callers only ever see a null result.
            query = helper?.query("device_table", null, DeviceTable.mac() + " = ?", arrayOf(mac), null)
            if (query != null && query.moveToFirst()) {
                // If several rows share the MAC, each pass overwrites deviceInfo, so the last row
                // returned wins; with no rows it stays null.
                do {
                    val macValue = query.getString(query.getColumnIndex(DeviceTable.mac()))
                    val ipAddr = query.getString(query.getColumnIndex(DeviceTable.ipAddr()))
                    val type = query.getInt(query.getColumnIndex(DeviceTable.type()))
                    val bigType = query.getInt(query.getColumnIndex("big_type"))
                    val manufacturer = query.getString(query.getColumnIndex(DeviceTable.manufacturer()))
                    val brand = query.getString(query.getColumnIndex("brand"))
                    val flag = query.getInt(query.getColumnIndex(DeviceTable.flag()))
                    deviceInfo = DeviceInfo(
                        macValue, ipAddr, type, bigType, manufacturer,
                        brand, flag
                    )
                } while (query.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs in finally, so the cursor is released after a match, after an empty result and
            // after an exception.
            query?.close()
        }
        return deviceInfo
    }

    /**
     * update device info
     * @param infos the data
     */
    fun updateDevices(infos: List<DeviceInfo>) {
        val ops: MutableList<UpdateOperation> = ArrayList()
        for (info in infos) {
            val values = ContentValues()
            values.put(DeviceTable.mac(), info.mac)
            values.put(DeviceTable.ipAddr(), info.ipAddr)
            values.put(DeviceTable.manufacturer(), info.manufacturer)
            values.put(DeviceTable.type(), info.type)
            values.put("big_type", info.bigType)
            values.put("brand", info.brand)
            values.put(DeviceTable.flag(), info.unknown)
            // Matches rows by the record's own MAC, which is also written back unchanged in
            // values, so an update cannot move a record to a different MAC.
            val op = UpdateOperation(
                "device_table", values, (DeviceTable.mac() + "=?"), arrayOf(info.mac)
            )
            ops.add(op)
        }
        helper?.updateModels(ops)
    }

}
