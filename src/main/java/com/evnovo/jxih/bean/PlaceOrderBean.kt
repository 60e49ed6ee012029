/*
 * Carries the fields for placing one order; product source starts at 1 and quantity at 0.
 */
package com.evnovo.jxih.bean

class PlaceOrderBean {
    var productSource: Int = 1
    var specsNo: String? = null
    var storeNo: String? = null
    var num: Int = 0
    var freightTemplateNo: String? = null
    var shareCustomerNo: String? = null
    var refNoList: List<String>? = null
}
