/*
 * Concrete helper for boost.db at version 2. Building it opens the database at once, so onCreate
 * or onUpgrade runs inside the constructor. onCreate builds the schema from a single script inside
 * one transaction. onUpgrade passes a checked version range to DatabaseUpgradeHelper.
 */
package com.xx.wf.db.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import base64.Logger
import schema.DBCreateUtil
import upgrade.DatabaseUpgradeHelper

class DatabaseHelper(context: Context?) : BaseDatabaseHelper(context, DB_NAME, DB_VERSION) {

    private var context: Context? = context

    /**
     * The writableDatabase getter creates or upgrades the file now; if that throws, the file is
     * deleted so the next open starts fresh.
     */
    init {
        try {
            val database: SQLiteDatabase? = writableDatabase
            // Recreate the database file when the helper is not ready
            if (!isReady) {
                database?.close()
                // The context must be non-null here, or the !! throws.
                this.context!!.deleteDatabase(DB_NAME)
                writableDatabase
            }
        } catch (e: Exception) {
            this.context!!.deleteDatabase(DB_NAME)
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.beginTransaction()
        Logger.logErrorTagged("DatabaseHelper", "开始生成数据库")
        try {
            db?.execSQL(DBCreateUtil.getCreateSql())
            db?.setTransactionSuccessful()
        } catch (ex: Exception) {
            Logger.logErrorTagged("DatabaseHelper", "生成数据库错误")
            ex.printStackTrace()
        } finally {
            // If setTransactionSuccessful was skipped because execSQL threw, ending the
            // transaction rolls the script back and leaves an empty database.
            db?.endTransaction()
        }
        Logger.logErrorTagged("DatabaseHelper", "生成数据库结束")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Logger.logErrorTagged("DatabaseHelper", "onUpgrade数据库 ")
        // Migrates only when schemaVersion <= oldVersion <= newVersion <= DB_VERSION: 1 to 2
        // passes, while 2 to 3 or a downgrade is ignored.
        if (oldVersion >= schemaVersion && oldVersion <= newVersion && newVersion <= DB_VERSION) {
            DatabaseUpgradeHelper(context).upgradeDb(db, oldVersion, newVersion)
        }
    }

    companion object {

        const val DB_NAME = "boost.db"
        const val DB_VERSION = 2
    }
}
