/*
 * Receives a rendered view with its width and height, or the view with a failure message and code.
 */
package com.xx.adsdk

import android.view.View

import java.io.Serializable

interface IRenderListener :Serializable{
    fun onRenderSuccess(view: View, width: Float, height: Float)
    fun onRenderFail(view: View, msg: String?, code: Int)
}
