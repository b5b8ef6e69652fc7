/*
 * Holds one network address record with the address, hardware and subnet values, Wi-Fi name and a
 * from/to address pair. All properties are mutable, and equals, hashCode and copy cover all seven.
 */
package com.xx.wf.http.model

import java.io.Serializable

data class IpResult(
    var ip: String = "192.168.184.190", var mac: String = "00:00:5E:00:53:01", var subnetMask: String = "255.255.255.0",
    var ssid: String = "", var fromIp: String = "", var toIp: String = "",
    var connType: String = "wifi"
) : Serializable {

    // connType is not part of the string form
    override fun toString(): String {
        // Each value is quoted, so an empty field shows as '' instead of vanishing.
        return "IpResult(ip='$ip', mac='$mac', subnetMask='$subnetMask', ssid='$ssid', fromIp='$fromIp', toIp='$toIp')"
    }
}
