/*
 * Extends SmashListener with callbacks for an ad unit being shown, clicked and closed, each
 * receiving that unit.
 */
package smash

interface AdSmashListener : SmashListener {
    fun onAdShown(ad: com.ironsource.mediationsdk.adunit.smash.bases.c_2<*>)
    fun onAdClicked(ad: com.ironsource.mediationsdk.adunit.smash.bases.c_2<*>)
    fun onAdClosed(ad: com.ironsource.mediationsdk.adunit.smash.bases.c_2<*>)

}
