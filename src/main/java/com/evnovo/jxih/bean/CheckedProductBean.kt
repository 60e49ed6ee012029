package com.evnovo.jxih.bean

/**
 * 已选商品: one checked cart line sent as checkedProducts.
 */
class CheckedProductBean {
    var productNo: String? = null
    var specsNo: String? = null //规格号
    var count: Int = 0 //购买数量
    var priceSales: Double = 0.0 //售价
    var productSource: Int = 1 //商品来源
}
