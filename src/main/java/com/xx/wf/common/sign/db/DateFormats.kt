/*
 * SimpleDateFormat-style pattern for an eight-digit year-month-day key.
 */
package com.xx.wf.common.sign.db

val datePattern: String = "yyyyMMdd"
