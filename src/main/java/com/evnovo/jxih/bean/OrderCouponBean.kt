/*
 * Serializable holder of a coupon name, an Int source code and a Double amount, listed inside
 * MyAfterDeatilsBean.
 */
package com.evnovo.jxih.bean

import java.io.Serializable

class OrderCouponBean :Serializable{

    var couponName: String?=null
    var couponGrantSource: Int = 0
    var couponAmount: Double = 0.toDouble()
}
