/*
 * Makes a viewshot capture produce a bitmap exactly the view's current width and height.
 */
package com.xx.wf.ui.qr.result

import android.view.View
import viewshot.BitmapConfig
import viewshot.SizeSpec

internal class ViewSizeConfigurator(private val view:View):( BitmapConfig  )->Unit{
    override fun invoke(config: BitmapConfig ) {
        config.dimensions().width(SizeSpec.Fixed(view.width))
        config.dimensions().height(SizeSpec.Fixed(view.height))
    }

}
