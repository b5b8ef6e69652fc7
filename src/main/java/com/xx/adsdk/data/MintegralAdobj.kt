/*
 * Holds a Mintegral splash handler in `ad` and shows it inside a container the caller provides;
 * any other object is ignored.
 */
package com.xx.adsdk.data

import android.view.ViewGroup

import com.mbridge.msdk.out.MBSplashHandler
import com.xx.adsdk.ADUnit

class MintegralAdobj : Adobj {

    constructor(
        adUnit: ADUnit, ad: Any
    ) : super(adUnit, ad)


    fun show(adContainer: ViewGroup) {
        ad?.let {
            when (it) {
                is MBSplashHandler -> {

                    it.show(adContainer)
                }
                else -> {
                }
            }
        }
    }
}
