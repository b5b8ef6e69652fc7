/*
 * Base for upgrade helpers. Subclasses implement upgradeDb, and the other methods check for null
 * before calling DbUtil to change or inspect the schema.
 */
package com.xx.wf.db.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.xx.wf.db.DbUtil

abstract class TableHelper(protected var mContext: Context) {

    fun addColumnToTable(
        db: SQLiteDatabase?,
        table: String?,
        column: String?,
        type: String?,
        defVal: String?
    ) {
        // A null database, table, column or type makes this a silent no-op; defVal alone may be
        // null.
        if (db == null) return
        if (column == null) return
        if (table == null) return
        if (type == null) return
        DbUtil.addColumn(db, table, column, type, defVal)
    }

    fun isExistColumnInTable(db: SQLiteDatabase?, tableName: String?, columnName: String?): Boolean {
        // A null database or column reports the column as absent. tableName is passed to DbUtil
        // even when null.
        if (db == null) return false
        if (columnName == null) return false
        return DbUtil.isExistColumn(db, tableName, columnName)
    }

    /**
     * Subclasses apply the schema changes from oldVersion to newVersion and report success.
     */
    abstract fun upgradeDb(
        db: SQLiteDatabase?,
        oldVersion: Int,
        newVersion: Int
    ): Boolean

    fun isExistTable(db: SQLiteDatabase?, tableName: String?): Boolean {
        if (db == null) return false
        if (tableName == null) return false
        return DbUtil.isExistTable(db, tableName)
    }
}
