/*
 * Carries one scanned device's MAC, IP address, type codes, manufacturer, brand and an extra int
 * between Android components as a Parcelable. The secondary constructor reads the fields back in
 * the same order that writeToParcel writes them, and CREATOR wires that constructor into the
 * framework.
 */
package com.xx.wf.ui.network_squatter.model

import android.os.Parcel
import android.os.Parcelable

data class DeviceInfo(val mac: String = "",
                      val ipAddr: String = "", var type: Int = 4,
                      var bigType: Int = 4, var manufacturer: String = "unknown", var brand: String = "unknown", var unknown: Int = 0) :
        Parcelable {

    /**
     * Reads must match writeToParcel field for field, and a null string read comes back as the
     * text "null" because of toString.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readInt(),
            parcel.readInt(), parcel.readString().toString(), parcel.readString().toString(), parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mac)
        parcel.writeString(ipAddr)
        parcel.writeInt(type)
        parcel.writeInt(bigType)
        parcel.writeString(manufacturer)
        parcel.writeString(brand)
        parcel.writeInt(unknown)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
