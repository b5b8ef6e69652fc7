package com.xx.wf.ui.home

/** Makes the ad stand-ins answer "no fill" (true) or load (false). */
object AdTestSwitch {
    var failLoads: Boolean
        get() = com.xx.wf.ads.controller.AdController.failLoads
        set(value) { com.xx.wf.ads.controller.AdController.failLoads = value }
}
