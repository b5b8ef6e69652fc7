/*
 * Shows a list of nearby Wi-Fi networks in a RecyclerView, with native ad rows mixed in. The
 * adapter keeps its own copy of the list. getItemViewType turns each entry's itemType into a view
 * type, onCreateViewHolder inflates a Wi-Fi row or an ad row from it, and onBindViewHolder hands
 * the entry to the holder's setData. Wi-Fi rows style themselves by whether the network is
 * connected, saved or neither, and size a colored bar from colorStrengthFor. notifyDataChange
 * replaces the whole copy and redraws every row.
 */
package com.xx.wf.ui.wifi.adapter

import ads.AdDisplay
import android.content.res.ColorStateList
import android.net.wifi.WifiManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import base64.Logger
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.wifispeed.check.R
import com.xx.wf.BaseAdapter
import com.xx.wf.BaseViewHolder
import com.xx.wf.ads.NativeAdContainer
import com.xx.wf.application.MainApplication
import com.xx.wf.common.wifi.WifiUtil
import com.xx.wf.ui.wifi.activity.NearbyWiFiInfo
import com.xx.wf.common.utils.DensityUtils

/**
 * Takes the first list in the constructor; later lists arrive only through notifyDataChange.
 */
class WifiAdapter(wifiList: ArrayList<NearbyWiFiInfo>) : BaseAdapter<NearbyWiFiInfo>() {
    companion object {
        private val TAG = WifiAdapter::class.java.name
    }

    /**
     * Read once when the adapter is built; notifyDataChange does not reload it, so rows are always
     * matched against this snapshot.
     */
    val savedSsids = WifiUtil.getSavedSsids()

    private val mWifiList: ArrayList<NearbyWiFiInfo>

    /**
     * Copies the given entries into a new list, so adding to or removing from the caller's list
     * does not change what the adapter shows.
     */
    init {
        mWifiList = ArrayList()
        mWifiList.clear()
        mWifiList.addAll(wifiList)
        Logger.logDebugTagged(TAG, " size : " + mWifiList.size)
    }

    override fun getItemCount(): Int {
        return mWifiList.size
    }

    /**
     * The ordinal of the entry's itemType is the view type; onCreateViewHolder treats the WIFI
     * ordinal as a Wi-Fi row and every other value as an ad row.
     */
    override fun getItemViewType(position: Int): Int {
        return mWifiList.get(position).itemType.ordinal
    }

    /**
     * Swaps in all new entries at once and redraws every row, with no per-item change events.
     */
    fun notifyDataChange(wifiList: ArrayList<NearbyWiFiInfo>) {
        mWifiList.clear()
        mWifiList.addAll(wifiList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder<NearbyWiFiInfo>, i: Int) {
        super.onBindViewHolder(holder, i)
        holder.setData(mWifiList.get(i), i, this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NearbyWiFiInfo> {
        if (viewType == NearbyWiFiInfo.ITEM_TYPE.WIFI.ordinal) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
            return WifiViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.network_native_item, parent, false)
            return NativeHolder(view)
        }
    }

    inner class NativeHolder(itemView: View) : BaseViewHolder<NearbyWiFiInfo>(itemView) {
        var mNative: NativeAdContainer
        var mNativeRoot: RelativeLayout

        init {
            mNative = itemView.findViewById(R.id.network_ad_native)
            mNativeRoot = itemView.findViewById(R.id.native_container)
        }

        /**
         * Shows the AdDisplay held in the entry's extra inside the ad container; with a null extra
         * the row is laid out but no ad is shown.
         */
        override fun setData(t: NearbyWiFiInfo, i: Int, adapter: BaseAdapter<NearbyWiFiInfo>) {
            super.setData(t)
            val layoutParams = mNativeRoot.layoutParams as RecyclerView.LayoutParams
            layoutParams.bottomMargin = context.resources.getDimension(R.dimen.margin_super_micro).toInt()
            val adDisplay: AdDisplay? = t.extra
            if (adDisplay != null) {
                adDisplay.showAd(context, mNative)
            }
        }
    }

    inner class WifiViewHolder(itemView: View) : BaseViewHolder<NearbyWiFiInfo>(itemView) {
        var clContent: ConstraintLayout
        var ivSignal: ImageView
        var tvName: TextView
        var tvStatus: TextView
        var rbProgress: QMUIRoundButton
        var tvPercent: TextView

        init {
            clContent = itemView.findViewById(R.id.clContent)
            ivSignal = itemView.findViewById(R.id.ivSignal)
            tvName = itemView.findViewById(R.id.tvName)
            tvStatus = itemView.findViewById(R.id.tvStatus)
            rbProgress = itemView.findViewById(R.id.rb_progress)
            tvPercent = itemView.findViewById(R.id.tvPercent)
        }

        /**
         * The connected branch sets status, margin and a selected icon set; the other branch picks
         * the plain icon set and a saved or unconnected status. Name, strength label and bar are
         * set the same way for both.
         */
        override fun setData(wifiInfo: NearbyWiFiInfo, i: Int, adapter: BaseAdapter<NearbyWiFiInfo>) {
            super.setData(wifiInfo)
            if (WifiUtil.getConnectedSsid() == wifiInfo.SSID()) {
                tvStatus.text = MainApplication.getAppContext().getResources().getString(R.string.wifi_connected)
                tvStatus.setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.common_ff22efa4_color))
                val layoutParams = clContent.layoutParams as RecyclerView.LayoutParams
                layoutParams.bottomMargin = MainApplication.getAppContext().getResources().getDimension(R.dimen.margin_super_micro).toInt()
                // calculateSignalLevel with 3 levels gives 0, 1 or 2, matched to the three icons;
                // the initial value stands if nothing matches.
                val signalLevel = WifiManager.calculateSignalLevel(wifiInfo.level(), 3)
                var signalIcon = R.drawable.icon_signal_intensity_sel_1
                when (signalLevel) {
                    0 -> {
                        signalIcon = R.drawable.icon_signal_intensity_sel_1
                    }

                    1 -> {
                        signalIcon = R.drawable.icon_signal_intensity_sel_2
                    }

                    2 -> {
                        signalIcon = R.drawable.icon_signal_intensity_sel_3
                    }
                }
                ivSignal.setImageResource(signalIcon)
            } else {
                val layoutParams = clContent.layoutParams as RecyclerView.LayoutParams
                layoutParams.bottomMargin = MainApplication.getAppContext().getResources().getDimension(R.dimen.line_most_super_tiny).toInt()
                val signalLevel = WifiManager.calculateSignalLevel(wifiInfo.level(), 3)
                var signalIcon = R.drawable.icon_signal_intensity_1
                when (signalLevel) {
                    0 -> signalIcon = R.drawable.icon_signal_intensity_1
                    1 -> signalIcon = R.drawable.icon_signal_intensity_2
                    2 -> signalIcon = R.drawable.icon_signal_intensity_3
                }
                ivSignal.setImageResource(signalIcon)
                Logger.logDebugTagged(TAG, "savedSsids:$savedSsids wifiInfo.SSID():${wifiInfo.SSID()} ")
                // SSIDs found in the snapshot taken at construction show as saved in white; any
                // other show as unconnected.
                if (savedSsids.contains(wifiInfo.SSID())) {
                    Logger.logDebugTagged(TAG, "savedSsids contains")
                    tvStatus.text = MainApplication.getAppContext().getResources().getString(R.string.wifi_password_saved)
                    tvStatus.setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.common_ffffffff_color))
                } else {
                    tvStatus.text = MainApplication.getAppContext().getResources().getString(R.string.wifi_unconnected)
                    tvStatus.setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.wifi_item_tv_color))
                }
            }


            tvName.text = wifiInfo.SSID()
            val colorStrength: ColorStrength = colorStrengthFor(wifiInfo.level())
            // For level -55 the text is -55, then the symbol string, a slash and the medium label.
            val label = wifiInfo.level().toString() + (MainApplication.getAppContext().getString(R.string.symbol)) + "/" + colorStrength.detail
            val spannable = SpannableStringBuilder(label)
            // Colors from the last slash to the end, so the number and symbol keep the view's own
            // color and only the slash and label take the strength color.
            spannable.setSpan(ForegroundColorSpan(rbProgress.resources.getColor(colorStrength.color)), label.lastIndexOf("/"), label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvPercent.text = spannable

            // The cast needs the button's background to be a QMUIRoundButtonDrawable, else it
            // throws.
            val drawable = rbProgress.background as QMUIRoundButtonDrawable
            val color = ColorStateList.valueOf(rbProgress.resources.getColor(colorStrength.color))
            drawable.setBgData(color)
            val layoutParams = rbProgress.layoutParams
            // Width in dp comes from colorStrength.strength, so level -50 gives a 112 dp bar,
            // converted to pixels by dp2px.
            layoutParams.width = DensityUtils.dp2px(colorStrength.strength.toFloat())
            rbProgress.layoutParams = layoutParams

            Logger.logDebugTagged(TAG, " wifiInfo.level() : ${wifiInfo.level()}")
        }
    }
}
