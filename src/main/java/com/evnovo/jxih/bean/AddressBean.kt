package com.evnovo.jxih.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 收货地址. Parcelable, since the address screens pass it through Bundle extras.
 */
class AddressBean() : Parcelable {
    var addressNo: String? = null //地址编号
    var customerNo: String? = null //会员编号
    var contactPerson: String? = null //联系人
    var mobile: String? = null //手机号
    var addressProvince: String? = null //省
    var addressCity: String? = null //市
    var addressDistrict: String? = null //区
    var addressStreet: String? = null //街道
    var addressDetail: String? = null //详细地址

    /**
     * 1 = default address, 2 = not default; null when the server leaves it out.
     */
    var addressDefault: Int? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressNo)
        parcel.writeString(customerNo)
        parcel.writeString(contactPerson)
        parcel.writeString(mobile)
        parcel.writeString(addressProvince)
        parcel.writeString(addressCity)
        parcel.writeString(addressDistrict)
        parcel.writeString(addressStreet)
        parcel.writeString(addressDetail)
        parcel.writeValue(addressDefault)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressBean> {
        /**
         * Reads the fields in the order writeToParcel writes them. Kept out of a second constructor:
         * fastjson only uses the no-argument constructor of a Kotlin class that has just one.
         */
        override fun createFromParcel(parcel: Parcel): AddressBean = AddressBean().apply {
            addressNo = parcel.readString()
            customerNo = parcel.readString()
            contactPerson = parcel.readString()
            mobile = parcel.readString()
            addressProvince = parcel.readString()
            addressCity = parcel.readString()
            addressDistrict = parcel.readString()
            addressStreet = parcel.readString()
            addressDetail = parcel.readString()
            addressDefault = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }
}
