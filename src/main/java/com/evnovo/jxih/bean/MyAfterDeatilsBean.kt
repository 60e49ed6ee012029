/*
 * Mutable holder of one record's fields with no behaviour of its own: identifiers and text are
 * nullable strings starting at null, counts and codes are Int starting at 0, and amounts are
 * Double starting at 0.0. Coupon entries nest inside it as a list of OrderCouponBean.
 */
package com.evnovo.jxih.bean

class MyAfterDeatilsBean {

    var serveNo: String? = null
    var recordNo: String? = null
    var customerNo: String? = null
    var storeName: String? = null
    var storeUrl: String? = null
    var specsNo: String? = null
    var orderNo: String? = null
    var supplierNo: String? = null
    var orderStatus = 0
    var amtPrice = 0.0
    var amtPay = 0.0
    var amtSale = 0.0
    var amtUnit = 0.0
    var amtAgency = 0.0
    var amtSupplier = 0.0
    var storeNo: String? = null
    var num = 0
    var desc: String? = null
    var productImgUrl: String? = null
    var datDelivery: String? = null
    var expressOrg: String? = null
    var expressNo: String? = null
    var ownFeat: String? = null
    var ownFeatStr: String? = null
    var productTitle: String? = null
    var cancelType = 0
    var cancelReason: String? = null
    var datFinish: String? = null
    var datOrder: String? = null
    var processMode: String? = null
    var serveStatus: String? = null
    var datPayExpire: String? = null
    var fullAddress: String? = null
    var mobile: String? = null
    var contactPerson: String? = null
    var postCode: String? = null
    var serveTypeNo: String? = null
    var serveTypeName: String? = null
    /**
     * Unlike the other amt fields, amtServe is a nullable String, so it must be parsed before any
     * arithmetic.
     */
    var amtServe: String? = null
    var amtFreight = 0.0
    var applyReason: String? = null
    var expressOrgName: String? = null
    var couponAmount = 0.0
    var productSource = 0
    var productNo: String? = null
    var datApply: String? = null
    var datProcessFinish: String? = null
    var productTotalPrice = 0.0
    /**
     * Stays null, not empty, until assigned, so readers must handle both.
     */
    var orderCouponDisplay: List<OrderCouponBean>? = null

}
