package com.xx.wf.ui.main.toolbox

import android.os.Parcel
import android.os.Parcelable
import com.wifispeed.check.R
import com.xx.wf.common.utils.PreferenceUtils

class ToolboxItem(val key: String, val title: Int, val icon: Int, var state: Int = 0,var analyticsId: String = "game",var raw: Int = R.raw.website_game) : Parcelable {

    /**
     * True only for state values 2 and 3, i.e. the value-2 bit set and no higher bit. After
     * markUnlocked on a state of 0 or 1, this becomes true.
     */
    val isActiveState: Boolean
        get() = state == 2 || state == 3

    // Sets bit 1 of the state and persists the new state under the item's key
    fun markUsed() {
        // OR keeps any bits already set, so calling this repeatedly leaves the state unchanged.
        // For example, 2 becomes 3.
        state = state or 1
        PreferenceUtils.putInt(key, state)
    }

    // Sets bit 2 of the state and persists the new state under the item's key
    fun markUnlocked() {
        state = state or 2
        PreferenceUtils.putInt(key, state)
    }

    /**
     * The write order must match the read order in createFromParcel: key, title, icon, state, analyticsId,
     * raw.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeInt(title)
        parcel.writeInt(icon)
        parcel.writeInt(state)
        parcel.writeString(analyticsId)
        parcel.writeInt(raw)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ToolboxItem> {
        override fun createFromParcel(parcel: Parcel): ToolboxItem {
            // The !! on each string is safe only because key and analyticsId are non-null and are always
            // written as non-null strings.
            return ToolboxItem(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ToolboxItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Compares every field, including the mutable state, so the same item is no longer equal to
     * its earlier copy after markUsed or markUnlocked.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToolboxItem) return false

        if (key != other.key) return false
        if (title != other.title) return false
        if (icon != other.icon) return false
        if (state != other.state) return false
        if (analyticsId != other.analyticsId) return false
        if (raw != other.raw) return false

        return true
    }

    /**
     * Uses the same fields as equals, so the hash also changes whenever state or analyticsId changes.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + title
        result = 31 * result + icon
        result = 31 * result + state
        result = 31 * result + analyticsId.hashCode()
        result = 31 * result + raw
        return result
    }

    override fun toString(): String {
        return "ToolboxItem(key=$key, title=$title, icon=$icon, state=$state, analyticsId=$analyticsId, raw=$raw)"
    }


}
