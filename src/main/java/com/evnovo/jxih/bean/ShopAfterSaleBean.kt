/*
 * Holds one after-sale record as a plain mutable holder. Every property is a var that defaults to
 * null, 0 or 0.0. The class does no checking or computing, so callers must handle nulls and unset
 * zeros themselves.
 */
package com.evnovo.jxih.bean

class ShopAfterSaleBean {
    var recordNo: String? = null
    var orderNo: String? = null
    var serveNo: String? = null
    var photoUrl: String? = null
    var productImgUrl: String? = null
    var productTitle: String? = null
    var specsNo: String? = null
    var customerNo: String? = null
    var customerNickName: String? = null
    var ownFeat: String? = null
    var desc: String? = null
    var processMode: String? = null
    var datOrder: String? = null
    var datFinish: String? = null
    /**
     * Both status fields start at 0, so a record whose status was never set looks the same as one
     * that was set to 0.
     */
    var orderStatus = 0
    var serveStatus = 0
    var amtPrice = 0.0
    var amtUnit = 0.0
    var freightPrice = 0.0
    var amtAgency = 0.0
    var amtSupplier = 0.0
    var amtSale = 0.0
    var amtPay = 0.0
    var amtServe = 0.0
    var couponAmount = 0.0
    var num = 0
    var expressOrg: String? = null
    var expressNo: String? = null
    var datDelivery: String? = null
    var applyReason: String? = null
    var datApply: String? = null
    var customerName: String? = null
    var datProcessFinish: String? = null
    var storeNo: String? = null
    var storeName: String? = null
    var storeUrl: String? = null
    var supplierNo: String? = null
    var cancelType = 0
    var cancelReason: String? = null
    var ownFeatStr: String? = null
    var serveTypeName:String?=null
}
