package com.evnovo.jxih.bean

/**
 * @des 运费规则
 */
class ExpressFeeBean {

    var typeText: String? = null
    var msg: String? = null

    /**运费模板*/
    var freightTemplate: String? = null

    /**运费*/
    var freightPrice: Double = 0.toDouble()

    /**价格*/
    var priceSales: Double = 0.toDouble()

    var specsNo: String? = null//规格ID
    /**
     * Same 0/1 source codes as DeliveryBean and CouponLimitBean.
     */
    var productSource: Int = 0//商品类型 0、商品，1、果园
}
