/*
 * Every subclass's toString writes a debug log entry as a side effect, so building a string from a
 * state also logs it.
 */
package com.xx.wf.ui.network_speed.special

import base64.Logger

/**
 * 视图状态密封类.
 */
sealed class ViewState {
    /**
     * Each call logs the concrete subclass name, then returns the default string.
     */
    override fun toString(): String {
        Logger.logDebug("CheckViewState " + this.javaClass.name)
        return super.toString()
    }
}
