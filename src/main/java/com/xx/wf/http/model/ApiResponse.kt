package com.xx.wf.http.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Kotlin defaults give code 0 and an empty message. data has no default and must always be
 * supplied.
 */
data class ApiResponse<T>(
        @c_2("error_code") val code: Int = 0,
        @c_2("error_message") val message: String = "",
        @c_2("data") val data: T)
