/*
 * Holds one after-sale record as mutable properties. Text fields default to null and numeric
 * fields to zero, so an amount, count or status that is never set reads as 0 and cannot be told
 * apart from a real zero.
 */
package com.evnovo.jxih.activity

class MyAfterSaleBean {
    var recordNo: String? = null
    var customerNo: String? = null
    var customerNickName: String? = null
    var supplierNo: String? = null
    var storeNo: String? = null
    var storeName: String? = null
    var orderNo: String? = null
    var expressOrg: String? = null
    var expressNo: String? = null
    var datDelivery: String? = null
    var datOrder: String? = null
    var datFinish: String? = null
    var serveNo: String? = null
    var orderStatus: Int = 0
    var cancelType: Int = 0
    var specsNo: String? = null
    var productTitle: String? = null
    var productImgUrl: String? = null
    var ownFeatStr: String? = null
    var ownFeat: String? = null
    var amtUnit: Double = 0.0 // 商品单价
    var amtSale: Double = 0.0
    var amtPrice: Double = 0.0
    var amtPay: Double = 0.0
    var num: Int = 0
    var status: Int = 0
    var cancelReason: String? = null
    var desc: String? = null
    var storeUrl: String? = null
}
