/*
 * The three kinds of network security used when a configuration is built.
 */
package com.xx.wf.common.wifi

/**
 * Security of a network as WifiConnector builds its configuration: WEP, WPA/WPA2 passphrase, or open.
 */
enum class WifiCapability {
    WIFI_CIPHER_WEP,
    WIFI_CIPHER_WPA,
    WIFI_CIPHER_NO_PASS
}
