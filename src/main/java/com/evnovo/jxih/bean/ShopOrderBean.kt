/*
 * Holds one shop order as mutable properties that default to null, 0 or 0.0, with no logic of its
 * own.
 */
package com.evnovo.jxih.bean

class ShopOrderBean {
    var recordNo: String? = null
    var orderNo: String? = null
    var photoUrl: String? = null
    var productImgUrl: String? = null
    var productTitle: String? = null
    var specsNo: String? = null
    var customerNo: String? = null
    var customerNickName: String? = null
    var ownFeat: String? = null
    var desc: String? = null
    var datOrder: String? = null
    var datPayExpire: String? = null
    var orderStatus = 0
    /**
     * Amounts are Double with a default of 0.0, so an unset amount reads as zero and sums may
     * carry binary rounding error.
     */
    var amtPrice = 0.0
    var amtUnit = 0.0
    var amtPay = 0.0
    var amtSale = 0.0
    var num = 0
    var datFinish: String? = null
    var expressOrg: String? = null
    /**
     * serveList holds a single String, not a collection.
     */
    var serveList: String? = null
    var expressNo: String? = null
    var supplierNo: String? = null
    var storeNo: String? = null
    var datDelivery: String? = null
    var cancelType = 0
    var cancelReason: String? = null
    var ownFeatStr: String? = null
}
