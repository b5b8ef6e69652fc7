/*
 * Shows one loaded ad held in the inherited adObject. It picks the display path by the ad's
 * runtime class (AdmobAdobj, MlovinAdobj or MintegralAdobj) and then by its style number. Embedded
 * styles are placed into the caller's ViewGroup through ViewUtils. Full-screen styles are shown
 * only when the context is an Activity that LifecycleTracker reports as visible. Before any
 * display, showAd installs a default listener if none is set, and that listener empties and hides
 * the group on close.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.wifispeed.check.R
import com.xx.adsdk.AdStyle
import com.xx.adsdk.data.AdmobAdobj
import com.xx.adsdk.data.Adobj
import com.xx.adsdk.data.MintegralAdobj
import com.xx.adsdk.data.MlovinAdobj
import com.xx.wf.application.LifecycleTracker
import com.xx.wf.common.utils.ViewUtils
import adbase.AdListener
import base64.Logger

/**
 * 广告展示类
 */
class AdDisplay(vId: String) : AdHolder<AdListener, Adobj>(vId) {
    private val tag = "AdSdk"


    fun getCurrentAd(): Adobj? {
        return adObject
    }

    val listener: AdListener?
        get() = getBehavior()

    fun setAdListener(listener: AdListener?) = setBehavior(listener)

    /**
     * An ad that was shown and closed has released its SDK object and cannot show again.
     */
    fun isExpired(): Boolean = adObject?.ad == null
    /**
     * Throws NullPointerException when no ad object is held; getStyle below has the same
     * precondition, and both show paths call it before choosing a branch.
     */
    fun getSource(): Int {
        return adObject!!.source
    }
    fun getStyle(): Int {
        return adObject!!.style
    }


    /**
     * Only logs when adObject is null, and an ad of any other class is ignored without a message.
     * A listener set earlier through setAdListener is kept, so the default close handler is added
     * only when the slot is empty.
     */
    fun showAd(context: Context?, group: ViewGroup? = null) {
        Logger.logDebugTagged(tag, "显示广告？")
        if (adObject != null) {
            if (getBehavior() == null)
                assignBehavior(object : AdListener.Adapter() {
                    override fun onClosed() {
                        super.onClosed()
                        group?.removeAllViews()
                        group?.visibility = View.GONE
                    }
                })
            if (adObject is AdmobAdobj) {
                showAdmob(context, group)
            } else if (adObject is MlovinAdobj) {
                showApplovin(context, group)
            } else if (adObject is MintegralAdobj) {
                //当前逻辑必须在有activity的情况下才能显示
                context?.let {
                    if (it is Activity) {
                        if (LifecycleTracker.isActivityVisible(it)) {
                            (adObject as MintegralAdobj).show(group!!)
                        }
                    } else {
                        Logger.logDebugTagged(tag,"当前显示Admob广告因为activity 已经是不可见状态，所以不显示")
                    }
                }
            }
        } else {
            Logger.logDebugTagged(tag, "当前广告对象是null")
        }
    }

    /**
     * The NATIVE branch casts the context to Activity, so a plain Context throws
     * ClassCastException, while BANNER accepts any context. Every other style is treated as
     * full-screen and needs a visible Activity; a non-Activity context is ignored without logging.
     */
    private fun showAdmob(context: Context?, group: ViewGroup?) {
        context?.let {
            when (getStyle()) {
                AdStyle.NATIVE -> {
                    ViewUtils.showBannerView(
                        group,
                        (adObject as AdmobAdobj).fetchNative(it as Activity)
                    )
                }
                AdStyle.BANNER -> {
                    ViewUtils.replaceChild(
                        group,
                        (adObject as AdmobAdobj).fetchBanner()
                    )
                }
                else -> {
                    if (it is Activity) {
                        if (LifecycleTracker.isActivityVisible(it)) {
                            (adObject as AdmobAdobj).show(it)
                        } else {
                            Logger.logDebugTagged(tag,"当前显示Admob广告因为activity 已经是不可见状态，所以不显示")
                        }
                    }
                }
            }
        }
    }

    /**
     * BANNER and NATIVE both go through showBannerWithHeight. For NATIVE, a non-null returned view
     * is recolored to the app palette before it is inserted. Styles not listed fall into the empty
     * else and show nothing.
     */
    private fun showApplovin(context: Context?, group: ViewGroup?) {
        context?.let {
            when (getStyle()) {
                AdStyle.BANNER -> {
                    ViewUtils.showBannerWithHeight(
                        group,
                        (adObject as MlovinAdobj).fetchBanner()
                    )
                }
                AdStyle.NATIVE -> {
                    ViewUtils.showBannerWithHeight(
                        group,
                        (adObject as MlovinAdobj).fetchNative()?.also {
                            it.mainView?.setBackgroundColor(context.resources.getColor(R.color.common_66C3CCE3_color))
                            it.titleTextView.setTextColor(context.resources.getColor(android.R.color.white))
                            it.advertiserTextView.setTextColor(context.resources.getColor(R.color.native_d))
                            it.bodyTextView.setTextColor(context.resources.getColor(R.color.native_d))
                            it.callToActionButton.setTextColor(context.resources.getColor(R.color.common_1F1F26_color))
                            it.callToActionButton.setBackgroundResource(R.drawable.shape_wifi_scan_btn)
                        }
                    )
                }
                // These three styles are shown by the ad object itself without a container, so
                // group is not used on this path.
                AdStyle.FULL_SCREEN, AdStyle.VIDEO, AdStyle.SPLASH -> {
                    if (it is Activity){
                        if (LifecycleTracker.isActivityVisible(it)) {
                            (adObject as MlovinAdobj).show()
                        } else {
                            Logger.logDebugTagged(tag,"当前显示Applovin广告因为activity 已经是不可见状态，所以不显示")
                        }
                    }
                }
                else -> {

                }
            }
        }

    }


    /**
     * Joins vId and the ad's own string with #; the fallback message is returned when no ad object
     * is held.
     */
    override fun toString(): String {
        if (adObject != null) return "$vId#${adObject.toString()}"
        return "当前ad对象不为null 但是 mAdObj是null"
    }
}
