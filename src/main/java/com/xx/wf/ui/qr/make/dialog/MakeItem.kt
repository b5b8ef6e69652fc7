/*
 * Holds an SSID plus an editable flag, usable both as a Gson model and as a Parcelable.
 * writeToParcel and createFromParcel must keep the same field order: the string first, then the
 * flag as 1 or 0.
 */
package com.xx.wf.ui.qr.make.dialog

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MakeItem(@SerializedName("ssid") val ssid: String, @SerializedName("editable") val editable: Boolean) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ssid)
        parcel.writeInt(if (editable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MakeItem> {
        override fun createFromParcel(parcel: Parcel): MakeItem {
            // readString()!! throws if a null ssid was written.
            return MakeItem(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<MakeItem?> {
            return arrayOfNulls(size)
        }
    }

}
