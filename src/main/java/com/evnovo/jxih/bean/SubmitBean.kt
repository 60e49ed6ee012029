/*
 * Mutable holder for a store's number, link and name plus its list of product lines. Every field
 * is nullable or defaulted, so an instance starts empty and is filled through setters.
 */
package com.evnovo.jxih.bean

class SubmitBean {


    var storeNo: String? = null
    var storeUrl: String? = null
    var storeName: String? = null
    /**
     * Stays null until assigned; nothing here creates the list.
     */
    var productList: ArrayList<ProductListBean>? = null

    class ProductListBean {
        var productNo: String? = null
        var status: Int = 0
        var specsNo: String? = null
        var productTitle: String? = null
        var priceSales: Double = 0.toDouble()
        var priceCost: Double = 0.toDouble()
        var count: Int = 0
        var refNo: String? = null
        var msg: String? = null
        var attachmentUrl: String? = null
        var limitNum: Int = 0
        var ownSpec: String? = null
        var ownFeat: String? = null
        var refNoList: List<String>? = null
        var freightPrice: Double = 0.0
        var productSource: Int = 0
        var typeText: String? = null
        var typeCalculation: Int = 0
        var shareCustomerNo: String? = null
        var selfBuyRealPrice: Double = 0.toDouble()
        var templateNo: String? = null
        /**
         * Defaults to 1, unlike the other Int fields, which start at 0.
         */
        var canUseCoupon: Int = 1

    }


}
