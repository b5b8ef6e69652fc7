/*
 * Holds one ad payload, a loading flag as LiveData starting at false, and one listener slot;
 * setBehavior and assignBehavior both overwrite that slot, but only setBehavior can be overridden.
 */
package ads

import androidx.lifecycle.MutableLiveData
import adbase.AdListener

/**
 * 广告助手类
 */
abstract class AdHolder<T : AdListener, AdData>(val vId: String) {
    var adObject: AdData? = null


    val loadingState = MutableLiveData<Boolean>(false)


    val initialized: Boolean = false
    open fun setBehavior(adBehavior: T?) {
        this.behavior = adBehavior
    }

    private var behavior: T? = null

    fun getBehavior(): T? {
        return behavior
    }

    fun assignBehavior(behavior: T?) {
        this.behavior = behavior
    }

}
