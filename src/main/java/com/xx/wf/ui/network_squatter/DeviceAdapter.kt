/*
 * Lists WifiClient entries in device_ip_item rows, where the only bound view is the manufacturer
 * label. Data enters through setData, which either replaces the whole list with a full refresh or
 * swaps in and redraws only the positions that changed. getData returns the adapter's own list,
 * and binding with an empty payload falls back to a full bind.
 */
package com.xx.wf.ui.network_squatter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import base64.Logger

import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import com.xx.wf.ui.network_squatter.model.DeviceInfo

import vendor.WifiClient

import listener.DeviceItemClickListener

class DeviceAdapter : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {
    /**
     * Owned by the adapter: setData copies elements into it and never keeps the caller's list
     * object.
     */
    private var mWifiClients = mutableListOf<WifiClient>()
    private var mOnRvClickItemListener: DeviceItemClickListener<DeviceInfo>? = null

    companion object {
        private val TAG = DeviceAdapter::class.java.simpleName
    }

    fun setOnRvClickItemListener(onRvClickItemListener: DeviceItemClickListener<DeviceInfo>) {
        mOnRvClickItemListener = onRvClickItemListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var manufacturer: TextView = itemView.findViewById(R.id.tv_manufacturer)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.device_ip_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindDeviceData(holder, position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)

        // RecyclerView passes empty payloads for plain changes such as notifyItemChanged(i), so
        // those rows get a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        // A non-empty payload list must start with a Bundle, otherwise this cast throws.
        val bundle = payloads[0] as Bundle

        bundle.keySet().forEach {

        }
    }

    private fun bindDeviceData(holder: ViewHolder, position: Int) {
        val wifiClient = mWifiClients[position]

        holder.manufacturer.text = getText(wifiClient)
    }

    private fun getText(wifiClient: WifiClient): CharSequence {
        // Fallback order: manufacturer, then brand, then the localized "other" string. Each must
        // be non-empty and not the literal "unknown". For example, manufacturer "unknown" with
        // brand "Acme" shows "Acme".
        return if (wifiClient.manufacturer.isNotEmpty() && wifiClient.manufacturer != "unknown") {
            wifiClient.manufacturer
        } else if (wifiClient.brand.isNotEmpty() && wifiClient.brand != "unknown") {
            wifiClient.brand
        } else {
            MainApplication.app.getString(R.string.other)
        }
    }

    fun getData(): List<WifiClient> {
        return mWifiClients
    }

    override fun getItemCount(): Int {
        return mWifiClients.size
    }

    fun setData(data: MutableList<WifiClient>) {
        Logger.logDebugTagged(
            TAG,
            "setData mWifiClients.size:${this.mWifiClients.size} data.size:${data.size}"
        )
        try {
            // The list is replaced and fully refreshed when the size differs. With the same size,
            // each position that now holds another device takes it and is redrawn.
            if (this.mWifiClients.size != data.size) {
                this.mWifiClients.clear()
                this.mWifiClients.addAll(data)
                notifyDataSetChanged()
            } else {
                for (i in 0 until this.mWifiClients.size) {
                    // Change detection relies on WifiClient's equals.
                    if (data[i] != this.mWifiClients[i]) {
                        this.mWifiClients[i] = data[i]
                        notifyItemChanged(i)
                    }
                    for (j in data.indices) {
                        if (data[j].mac == this.mWifiClients[i].mac) {
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
