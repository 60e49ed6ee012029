package com.evnovo.jxih.bean

class SkuBean {
    var spuNo: String? = null
    var mainImageUrl: String? = null
    var productTitle: String? = null
    var priceSales: Double = 0.0
    var priceCost: Double = 0.0
    var commission: Double = 0.0
    var status: Int = 0
    var sourceType: Int = 0
    var templateNo: String? = null
    var numSales: Int = 0
    var priceAgent: Double = 0.0
    var shareCustomerNo: String? = null

    /**
     * These 1/2 flags default to 0, which is neither yes nor no.
     */
    var selfBuyType: Int = 0  //是否自购返佣 1 是 2否
    var memberReturnMoneyFlag: Int = 0 //是否普通用户可以返钱 1 是 2否
    var channel: Int = 0 //分销渠道：1-会员分销；2-供应链分销

    var productInfo: String? = null //商品信息

    var ifCertification: Int = 0//签署分销协议 0待处理  1未签协议 2已签约

    /**
     * Default 0 reads as no for these three flags.
     */
    var hotStatus: Int = 0 //是否热销 1是 0否
    var theNewStatus: Int = 0 //是否新品 1是 0否
    var ownBrand: Int = 0 //是否自营品牌 1是 0否

    var merchantType: Int = 0 //商家类型[1 旗舰店；2 专卖店；3 专营店；4 普通店；5 个人]
    var haveStatus: Int = 0 //是否有货[0无货1有货]

    var presellStatus: Int = 0  //是否是预售：0否1是
    /**
     * Defaults to 0, outside the listed 1 to 6 source codes.
     */
    var productSource: Int = 0  // 1普通商品2 拼购3 限时达4 代付3天达5 代付5天达6 直接下单
    var specialSpec: String? = null
    var customerMark: String? = null
}
