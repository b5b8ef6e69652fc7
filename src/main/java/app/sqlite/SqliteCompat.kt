/*
 * Static helpers over SupportSQLiteDatabase: executeSql throws UnsupportedOperationException for
 * every input, and isInTransaction returns false for any database, including null.
 */
package app.sqlite

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteDatabase

object SqliteCompat {
    @JvmStatic
    fun executeSql(database: SupportSQLiteDatabase?, sql: String, @SuppressLint("ArrayReturn") bindArgs: Array<Any?>?) {
        throw UnsupportedOperationException()
    }

    @JvmStatic
    fun isInTransaction(database: SupportSQLiteDatabase?): Boolean {
        return false
    }
}
