/*
 * Gson model of an IP lookup with local and English place names. Every field, including the
 * coordinates, is a string that defaults to empty.
 */
package com.xx.wf.http.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key address is read into the property isp.
 */
data class IpInfo(
        @SerializedName("ip") val ip: String = "",
        @SerializedName("country") val country: String = "",
        @SerializedName("country_en") val country_en: String = "",
        @SerializedName("country_code") val country_code: String = "",
        @SerializedName("province") val province: String = "",
        @SerializedName("province_en") val province_en: String = "",
        @SerializedName("city") val city: String = "",
        @SerializedName("city_en") val city_en: String = "",
        @SerializedName("area") val area: String = "",
        @SerializedName("address") val isp: String = "",
        @SerializedName("longitude") val longitude: String = "",
        @SerializedName("latitude") val latitude: String = ""
)
