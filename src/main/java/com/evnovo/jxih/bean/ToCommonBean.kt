/*
 * Carries seven nullable product and order identifiers between Android components as a Parcelable.
 * The parcel constructor reads strings in exactly the order writeToParcel writes them, and CREATOR
 * is the hook Android uses to rebuild instances.
 */
package com.evnovo.jxih.bean

import android.os.Parcel
import android.os.Parcelable

class ToCommonBean() : Parcelable {
    var productNo: String? = null
    var orderNo: String? = null
    var recordNo: String? = null
    var specsNo: String? = null
    var productImg: String? = null
    var productName: String? = null
    var productSpec: String? = null

    /**
     * Reordering a read here without the matching write would shift every later field's value.
     */
    constructor(parcel: Parcel) : this() {
        productNo = parcel.readString()
        orderNo = parcel.readString()
        recordNo = parcel.readString()
        specsNo = parcel.readString()
        productImg = parcel.readString()
        productName = parcel.readString()
        productSpec = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productNo)
        parcel.writeString(orderNo)
        parcel.writeString(recordNo)
        parcel.writeString(specsNo)
        parcel.writeString(productImg)
        parcel.writeString(productName)
        parcel.writeString(productSpec)
    }

    override fun describeContents(): Int {
        // Returns 0 because no field is a file descriptor.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ToCommonBean> {
        override fun createFromParcel(parcel: Parcel): ToCommonBean {
            return ToCommonBean(parcel)
        }

        override fun newArray(size: Int): Array<ToCommonBean?> {
            // Slots start null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }

}
