/*
 * Exposes a start entry point that takes a Context and performs no work.
 */
package com.xx.adsdk

import android.content.Context

object AdStarter {

    fun start(context: Context) {
    }


}
