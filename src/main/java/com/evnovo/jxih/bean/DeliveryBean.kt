package com.evnovo.jxih.bean

/**
 * productSource is documented here as 0 product and 1 orchard, while CartBean documents 1 product
 * and 3 orchard, so the same value differs between them.
 */
class DeliveryBean {

    /**
     * num : 1
     * specsNo : 1818010813031110010048b00d51f922
     */
    var num: Int = 0
    var specsNo: String? = null

    /**配送模板Id*/
    var freightTemplateNo: String? = null
    /**
     * 商品来源 0、商品，1、果园
     */
    var productSource: Int = 0
}
