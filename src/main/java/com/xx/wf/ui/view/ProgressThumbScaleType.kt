/*
 * Three scaling modes for a progress thumb: AUTO, POINT and RATE.
 */
package com.xx.wf.ui.view

enum class ProgressThumbScaleType {
    AUTO,
    POINT,
    RATE
}
