package com.xx.wf.http.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Coordinates are doubles that default to 0.0. The as key maps to ass because as is a Kotlin
 * keyword.
 */
data class IpInfo2(
        @c_2("status") val status: String = "",
        @c_2("country") val country: String = "",
        @c_2("countryCode") val countryCode: String = "",
        @c_2("region") val region: String = "",
        @c_2("regionName") val regionName: String = "",
        @c_2("lat") val lat: Double = 0.0,
        @c_2("lon") val lon: Double = 0.0,
        @c_2("isp") val isp: String = "",
        @c_2("timezone") val timezone: String = "",
        @c_2("org") val org: String = "",
        @c_2("as") val ass: String = "",
        @c_2("query") val query: String = ""
)
