/*
 * Builds the CREATE TABLE text from DeviceTable's column-name getters, with big_type and brand
 * written literally. IF NOT EXISTS makes running it against an existing table a no-op.
 */
package schema

import com.xx.wf.db.table.DeviceTable

object DBCreateUtil {
    /** The schema of boost.db (one statement). */
    fun getCreateSql() = "CREATE TABLE IF NOT EXISTS device_table (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, ${DeviceTable.mac()} TEXT, ${DeviceTable.ipAddr()} TEXT, " +
            "${DeviceTable.manufacturer()} TEXT, ${DeviceTable.type()} INTEGER, big_type INTEGER, brand TEXT, " +
            "${DeviceTable.flag()} INTEGER)"
}
