/*
 * Wraps SQLiteOpenHelper for batched deletes, inserts and updates, plain queries, and table and
 * column checks. The three write methods hand their work to inTransaction. It opens the writable
 * database, runs every operation and commits only if none threw, so a batch lands fully or not at
 * all. Any failure comes back as DatabaseException.
 */
package com.xx.wf.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The row operations of the app's SQLite database; each list runs in one transaction.
 */
object DbUtil {

    /** Deletes the rows each operation selects. */
    @Throws(DatabaseException::class)
    fun deleteList(helper: SQLiteOpenHelper, list: List<WhereOperation>?): Boolean =
        inTransaction(helper) { db -> list?.forEach { db.delete(it.table, it.where, it.whereArgs) } }

    /**
     * insertOrThrow makes a failed insert throw, which rolls back the whole batch; an empty vararg
     * or a null list commits an empty transaction and returns true.
     */
    @Throws(DatabaseException::class)
    fun insertEntity(helper: SQLiteOpenHelper, vararg operations: TableOperation): Boolean =
        inTransaction(helper) { db -> operations.forEach { db.insertOrThrow(it.table, null, it.values) } }

    @Throws(DatabaseException::class)
    fun updateList(helper: SQLiteOpenHelper, list: List<UpdateOperation>?): Boolean =
        inTransaction(helper) { db -> list?.forEach { db.update(it.table, it.values, it.where, it.whereArgs) } }

    fun queryFull(
        helper: SQLiteOpenHelper, table: String, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, groupBy: String?, having: String?, sortOrder: String?
    ): Cursor? = helper.readableDatabase.query(table, projection, selection, selectionArgs, groupBy, having, sortOrder)

    fun addColumn(db: SQLiteDatabase, table: String, column: String, type: String, defVal: String?) {
        db.execSQL("ALTER TABLE $table ADD COLUMN $column $type" + if (defVal != null) " DEFAULT $defVal" else "")
    }

    fun isExistColumn(db: SQLiteDatabase, table: String?, column: String): Boolean {
        // LIMIT 0 reads no rows but still gives the column names, so getColumnIndex answers from
        // the table's schema alone.
        db.rawQuery("SELECT * FROM $table LIMIT 0", null).use { return it.getColumnIndex(column) >= 0 }
    }

    fun isExistTable(db: SQLiteDatabase, table: String): Boolean {
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table))
            .use { return it.moveToFirst() }
    }

    /**
     * Returns true only after the block completes; a failure is thrown, never returned as false.
     */
    private fun inTransaction(helper: SQLiteOpenHelper, block: (SQLiteDatabase) -> Unit): Boolean {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            throw DatabaseException(e.message, e)
        } finally {
            // endTransaction commits when setTransactionSuccessful was reached and rolls back
            // otherwise, also after the rethrow.
            db.endTransaction()
        }
    }
}
