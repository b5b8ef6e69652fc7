/*
 * Template for network loaders: load() hands straight over to startLoad, which each subclass
 * implements to build and start its SDK request.
 */
package ads.applovin

import com.xx.adsdk.ADUnit
import callbacks.AdCallbacks.AdEventListener

/**
 * Base of the loaders that build their SDK object from the unit in startLoad.
 */
abstract class BaseAdLoader(val adUnit: ADUnit) {

    open fun load(listener: AdEventListener) {
        startLoad(listener)
    }

    abstract fun startLoad(listener: AdEventListener)
}
