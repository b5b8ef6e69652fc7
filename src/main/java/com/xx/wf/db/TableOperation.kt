package com.xx.wf.db

import android.content.ContentValues

/** A row to insert into a table. */
class TableOperation(val table: String, val values: ContentValues)

/** The rows of a table that a where clause selects. */
class WhereOperation(val table: String, val where: String?, val whereArgs: Array<String>?)

/** New values for the rows of a table that a where clause selects. */
class UpdateOperation(val table: String, val values: ContentValues, val where: String?, val whereArgs: Array<String>?)
