/*
 * Holds one security-type entry whose name maps to the JSON field "security" for Gson and can be
 * passed through a Parcel as a single string.
 */
package com.xx.wf.ui.qr.make.dialog

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SecurityItem(
    @SerializedName("security")
    val name: String
) : Parcelable {


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SecurityItem> = object : Parcelable.Creator<SecurityItem> {
            override fun createFromParcel(source: Parcel): SecurityItem {
                // Reads back the one string that writeToParcel wrote; name is non-null, so a
                // parcel written by this class yields a non-null value.
                return SecurityItem(source.readString()!!)
            }

            override fun newArray(size: Int): Array<SecurityItem?> {
                // Returns an array of nulls of the requested size, which the Parcelable contract
                // fills in later.
                return arrayOfNulls(size)
            }

        }
    }
}
