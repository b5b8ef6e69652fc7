package com.xx.wf.db

/** A write to the app's SQLite database failed. */
class DatabaseException(message: String?, cause: Throwable? = null) : Exception(message, cause)
