/*
 * upgradeDb adds the version-2 columns only when the upgrade crosses from below 2 to 2 or above: 1
 * to 3 adds them, but 2 to 3 does not. Each column is added only if it is absent, and the method
 * always reports true.
 */
package upgrade

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.xx.wf.db.helper.TableHelper

/** Version 2 of boost.db adds the device's big type and brand. */
class DatabaseUpgradeHelper(context: Context?) : TableHelper(context!!) {
    override fun upgradeDb(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int): Boolean {
        if (oldVersion < 2 && newVersion >= 2) {
            if (!isExistColumnInTable(db, "device_table", "big_type")) addColumnToTable(db, "device_table", "big_type", "INTEGER", null)
            if (!isExistColumnInTable(db, "device_table", "brand")) addColumnToTable(db, "device_table", "brand", "TEXT", null)
        }
        return true
    }
}
