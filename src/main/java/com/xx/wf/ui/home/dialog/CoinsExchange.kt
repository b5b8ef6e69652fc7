/*
 * Holds a coin amount with its exchange label and formats the coins with digit grouping.
 */
package com.xx.wf.ui.home.dialog

import diamond.data.formatGroupedNumber

data class CoinsExchange(val coins: Long, val exchange: String) {
    fun getCoinsText() : String {
        return coins.formatGroupedNumber()
    }
}
