package com.evnovo.jxih.bean.skill

/**
 * Several fields here are plain Int codes defaulting to 0. Only ownBrand has a stated meaning: 0
 * is self-operated.
 */
class SkillBean {

    /**
     * ownBrand : 0  自营
     * mainImageUrl : 主图地址
     * skuNo : 商品编号
     * saledStock : 已售 库存
     * spuNo : 商品编号
     * productTitle : 商品名称
     * priceSales : 原价
     * priceCost : 市场建议价格
     * seckillPrice : 秒杀价格
     */

    var ownBrand = 0
    var mainImageUrl: String? = null
    var limitMaxStock = 0
    var skuNo: String? = null
    var saledStock = 0
    var productSource = 0
    var spuNo: String? = null
    var hotStatus = 0
    var productTitle: String? = null
    var priceSales = 0.0
    var displayLabelType = 0
    var priceCost = 0.0
    var theNewStatus = 0
    var seckillPrice = 0.0
}
