/*
 * Loads a PAG animation from assets into the view and plays it with the given repeat count, which
 * defaults to -1.
 */
package com.xx.wf.ui.home.dialog

import org.libpag.PAGFile
import org.libpag.PAGView

fun playPag(pagView: PAGView, fileName: String, repeat: Int = -1) {
    pagView.setRepeatCount(repeat)
    pagView.composition = PAGFile.Load(pagView.context.assets, fileName)
    pagView.play()
}
