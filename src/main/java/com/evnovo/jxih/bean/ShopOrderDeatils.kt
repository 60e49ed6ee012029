/*
 * Holds the full detail of one shop order, covering product, buyer contact, delivery address,
 * amounts and timestamps, as mutable properties with null or zero defaults and no logic.
 */
package com.evnovo.jxih.bean

class ShopOrderDeatils {
    var recordNo: String? = null
    var orderNo: String? = null
    var productTotalPrice = 0.0
    var productImgUrl: String? = null
    var productTitle: String? = null
    var ownFeatStr: String? = null
    var specsNo: String? = null
    var customerNo: String? = null
    var customerNickName: String? = null
    var contactPerson: String? = null
    var mobile: String? = null
    var ownFeat: String? = null
    var freightPrice = 0.0
    var serveList: String? = null
    /**
     * desc is typed Any?, unlike the String desc in the other order beans, so readers must check
     * its runtime type before treating it as text.
     */
    var desc: Any? = null
    /**
     * Dates are kept as raw Strings, so any parsing or comparison is left to the caller.
     */
    var datOrder: String? = null
    var datPayExpire: String? = null

    var orderStatus = 0
    var amtPrice = 0.0
    var amtUnit = 0.0
    var amtPay = 0.0
    var amtAgency = 0.0
    var perOrderProfit = 0.0
    var amtSupplier = 0.0
    var amtSale = 0.0
    var changePriceStatus = 0
    var num = 0
    var datFinish: String? = null
    var expressOrg: String? = null
    var expressNo: String? = null
    var supplierNo: String? = null
    var storeNo: String? = null
    var storeName: String? = null
    var storeUrl: String? = null
    var photoUrl: String? = null
    /**
     * The address is split over five nullable parts, and each can be missing on its own, so
     * joining them needs a null check for every part.
     */
    var addressProvince: String? = null
    var addressCity: String? = null
    var addressDistrict: String? = null
    var addressDetail: String? = null
    var addressStreet: String? = null

    var cancelType = 0
    var cancelReason: String? = null

    var discountAmount: Double = 0.0//优惠金额
    var couponAmount: Double = 0.0 //优惠券金额
    var totalProfit: Double = 0.0 //	总盈利
    var datConfirmReceipt: String? = null// 确认时间
    var datDelivery: String? = null// 发货时间
    var datPayFinish: String? = null//支付完成时间
    var payType: Int = 0// 支付方式
}
