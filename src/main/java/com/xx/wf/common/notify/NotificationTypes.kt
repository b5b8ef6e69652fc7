/*
 * Maps two notification kinds, text and image, to fixed integer codes.
 */
package com.xx.wf.common.notify

enum class NotificationTypes(val type: Int) {

    TEXT(0),
    IMAGE(1)
}
