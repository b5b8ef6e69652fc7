package com.xx.wf.ui.qr.result

import android.view.View
import viewshot.BitmapConfig
import viewshot.SizeSpec

/**
 * The snapshot bitmap uses the view's current laid-out width and height as fixed sizes.
 */
internal class ViewSizeConfigurator(private val view:View):( BitmapConfig  )->Unit{
    override fun invoke(p1: BitmapConfig ) {
        p1.dimensions().width(SizeSpec.Fixed(view.width))
        p1.dimensions().height(SizeSpec.Fixed(view.height))
    }

}
