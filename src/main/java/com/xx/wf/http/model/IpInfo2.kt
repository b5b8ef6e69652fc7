package com.xx.wf.http.model

import com.google.gson.annotations.SerializedName

/**
 * Coordinates are doubles that default to 0.0. The as key (the autonomous system) maps to
 * autonomousSystem because as is a Kotlin keyword.
 */
data class IpInfo2(
        @SerializedName("status") val status: String = "",
        @SerializedName("country") val country: String = "",
        @SerializedName("countryCode") val countryCode: String = "",
        @SerializedName("region") val region: String = "",
        @SerializedName("regionName") val regionName: String = "",
        @SerializedName("lat") val lat: Double = 0.0,
        @SerializedName("lon") val lon: Double = 0.0,
        @SerializedName("isp") val isp: String = "",
        @SerializedName("timezone") val timezone: String = "",
        @SerializedName("org") val org: String = "",
        @SerializedName("as") val autonomousSystem: String = "",
        @SerializedName("query") val query: String = ""
)
