/*
 * Turns one ADUnit into a Mintegral splash request. startLoad creates a handler, attaches a load
 * listener and a show listener that both report to the same AdEventListener, then starts a
 * preload. Load success hands over a MintegralAdobj that wraps the very handler whose show
 * callbacks are already wired. Shown, failed, clicked and dismissed events therefore flow back
 * through the listener after the ad is displayed.
 */
package ads.mintegral

import ads.applovin.BaseAdLoader
import base64.Logger
import callbacks.AdCallbacks.AdEventListener
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.xx.adsdk.ADUnit
import com.xx.adsdk.data.MintegralAdobj

/**
 * Loads a Mintegral splash for the unit's placement and unit id; MintegralAdobj shows it in the
 * splash container.
 */
class MintegralSplashAdLoader(adUnit: ADUnit) : BaseAdLoader(adUnit) {

    override fun startLoad(listener: AdEventListener) {
        Logger.logDebugTagged("GP_ADSDK", "start load Mintegral Splash AD : " + adUnit.mStyle)
        val handler = MBSplashHandler(adUnit.mPlacement, adUnit.adId)
        handler.setSplashLoadListener(object : MBSplashLoadListener {
            override fun onLoadSuccessed(ids: MBridgeIds?, reqType: Int) {
                listener.loadSuccess(MintegralAdobj(adUnit, handler))
            }

            override fun onLoadFailed(ids: MBridgeIds?, msg: String?, reqType: Int) {
                // A null SDK message falls back to a fixed text; -5 is this loader's failure code.
                listener.loadFaile(-5, msg ?: "mintegral 加载splash 失败")
            }
        })
        handler.setSplashShowListener(object : MBSplashShowListener {
            override fun onShowSuccessed(ids: MBridgeIds?) {
                listener.onShown()
            }

            override fun onShowFailed(ids: MBridgeIds?, msg: String?) {
                listener.onShowFailed()
            }

            override fun onAdClicked(ids: MBridgeIds?) {
                listener.onClick()
            }

            override fun onDismiss(ids: MBridgeIds?, type: Int) {
                listener.onClose()
            }
        })
        handler.preLoad()
    }
}
