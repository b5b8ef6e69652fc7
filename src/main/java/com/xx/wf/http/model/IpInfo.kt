package com.xx.wf.http.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is a string that defaults to empty, coordinates included, so callers parse longitude
 * and latitude themselves. isp is read from the address key.
 */
data class IpInfo(
        @c_2("ip") val ip: String = "",
        @c_2("country") val country: String = "",
        @c_2("country_en") val country_en: String = "",
        @c_2("country_code") val country_code: String = "",
        @c_2("province") val province: String = "",
        @c_2("province_en") val province_en: String = "",
        @c_2("city") val city: String = "",
        @c_2("city_en") val city_en: String = "",
        @c_2("area") val area: String = "",
        @c_2("address") val isp: String = "",
        @c_2("longitude") val longitude: String = "",
        @c_2("latitude") val latitude: String = ""
)
