/*
 * Mutable holder pairing productSource, num and priceSales with nullable spec, reference, sharer,
 * freight template and store numbers; numeric fields default to zero.
 */
package com.evnovo.jxih.bean

class ToOrderBean {

    /**
     * productSource : 5
     * num : 1
     * priceSales : 5.0
     * specsNo : S8914723533
     * refNo : G2018090560993868
     */

    var productSource: Int = 0
    var num: Int = 0
    var priceSales: Double = 0.toDouble()
    var shareCustomerNo: String? = null
    var specsNo: String? = null
    var refNo: String? = null
    var freightTemplateNo: String? = null
    var storeNo: String? = null

}
