/*
 * Bundles one speed test record: delay, jitter and loss as strings, download and upload as
 * doubles, address fields, optional level data, location and node. Every property is mutable and
 * has a default.
 */
package com.xx.wf.http.model

import level.LevelTitle
import java.io.Serializable

/**
 * speedTime is read from the clock when each object is built without it. levelTitle and levelData
 * stay null unless assigned.
 */
data class SpeedResult(
    var netType: Int = 0,
    var delay: String = "",
    var jitter: String = "",
    var packageLoss: String = "",
    var download: Double = 0.0,
    var upload: Double = 0.0,
    var ip: String = "192.168.184.190",
    var mac: String = "00:00:5E:00:53:01",
    var subnetMask: String = "255.255.255.0",
    var levelTitle: LevelTitle? = null,
    var levelData: VideoLevel? = null,
    var id: Int = 0,
    var speedTitle: String = "",
    var level: Int = 0,
    var speedTime: Long = System.currentTimeMillis(),
    var speedType: Int = 0,
    var longitude: Double = 0.0,
    var latitude: Double = 0.0,
    var localIp: String = "192.168.0.1",
    var wifiName: String = "wifi",
    var node: String = "未知"
) : Serializable
