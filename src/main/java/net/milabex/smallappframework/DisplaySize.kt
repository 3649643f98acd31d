/*
 * Screen size as a Point that can travel in a Parcel, with width and height read from x and y.
 */
package net.milabex.smallappframework

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

class DisplaySize(
    x: Int
    , y: Int
): Point(x, y), Parcelable {

    /**
     * Reads x then y, the same order writeToParcel writes them; swapping either side would
     * transpose the size.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    )

    val width: Int get() = x
    val height: Int get() = y

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(x)
        parcel.writeInt(y)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DisplaySize> {
        override fun createFromParcel(parcel: Parcel): DisplaySize {
            return DisplaySize(parcel)
        }

        override fun newArray(size: Int): Array<DisplaySize?> {
            return arrayOfNulls(size)
        }
    }
}
