/*
 * Shared base for the app's SQLite helpers. It opens the database through SQLiteOpenHelper with
 * the default cursor factory. It forwards delete, insert, update and query requests to DbUtil,
 * passing itself so DbUtil can reach the database. Write methods declare DatabaseException.
 */
package com.xx.wf.db.helper

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.xx.wf.db.DatabaseException
import com.xx.wf.db.DbUtil
import com.xx.wf.db.TableOperation
import com.xx.wf.db.UpdateOperation
import com.xx.wf.db.WhereOperation

abstract class BaseDatabaseHelper(context: Context?, name: String?, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    /**
     * Lowest old version that DatabaseHelper.onUpgrade will migrate from.
     */
    val schemaVersion: Int = 1
    /**
     * Constant true here; DatabaseHelper reads it to decide whether to recreate the file.
     */
    protected val isReady: Boolean = true

    @Throws(DatabaseException::class)
    open fun deleteModels(list: List<WhereOperation>?): Boolean {
        return DbUtil.deleteList(this, list)
    }

    @Throws(DatabaseException::class)
    open fun insertEntities(vararg insertParams: TableOperation): Boolean {
        return DbUtil.insertEntity(this, *insertParams)
    }

    @Throws(DatabaseException::class)
    open fun updateModels(list: List<UpdateOperation>?): Boolean {
        return DbUtil.updateList(this, list)
    }

    /**
     * Shortcut over queryFull, with no GROUP BY or HAVING clause.
     */
    open fun query(tableName: String, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return queryFull(tableName, projection, selection, selectionArgs, null, null, sortOrder)
    }

    open fun queryFull(tableName: String, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, groupBy: String?, having: String?, sortOrder: String?): Cursor? {
        return DbUtil.queryFull(this, tableName, projection, selection, selectionArgs, groupBy, having, sortOrder)
    }
}
