/*
 * Callbacks an ad position forwards to its owner from the loading unit; loadFaile gets -1 both
 * when every unit fails and when the interceptor rejects.
 */
package com.xx.adsdk

import com.xx.adsdk.data.Adobj

import java.io.Serializable

interface IAdPosListener:Serializable {
    fun loadSuccess(adObj: Adobj?)
    fun loadFaile(errCode: Int, message: String?)
    fun onShow(adObj: Adobj?)
    fun onVideoPlayFinish(adObj: Adobj?)
    fun onClose(adObj: Adobj?)
    fun onClick(adObj: Adobj?)
    fun onShowFail(adObj: Adobj?)
    fun onEarnedReward(adObj: Adobj?)
    fun onAdTick(tick: Int)
    fun onAdTimeOver(adObj: Adobj?)
}
