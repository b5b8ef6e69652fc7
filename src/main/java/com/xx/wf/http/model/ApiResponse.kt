/*
 * Generic Gson envelope for error_code, error_message and data; code defaults to 0.
 */
package com.xx.wf.http.model

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
        @SerializedName("error_code") val code: Int = 0,
        @SerializedName("error_message") val message: String = "",
        @SerializedName("data") val data: T)
