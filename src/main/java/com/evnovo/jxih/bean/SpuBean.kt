/*
 * Mutable holder for a product's number, spec, prices, detail link, stock and purchase limit,
 * delivery address and freight estimate.
 */
package com.evnovo.jxih.bean

class SpuBean {
    /**
     * 商品编号
     */
    var skuNo: String? = null

    /**
     * 产品名称
     */
    var genericSpec: String? = null

    /**
     * 售价
     */
    var priceSales: Double = 0.0

    /**
     * 商品详情
     */
    var featUrl: String? = null

    var customerAddress: AddressBean? = null //地址信息
    var estimatedFreight: String? = null  //运费预估

    /**
     * Stock and limit both stay at zero until they are set.
     */
    var stockNum: Int = 0  //库存数量
    var limitNum: Int = 0  //限购数量

    var priceCost: Double = 0.0

    var summary: String? = null //服务说明
}
