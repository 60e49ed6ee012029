package com.evnovo.jxih.bean

/**
 * 限时购数据
 */
class LimitTimeBean {

    /**
     * All fields start null, so an absent number stays null instead of zero.
     */
    var productTitle: String? = null
    var mainImageUrl: String? = null
    var spuNo: String? = null
    var priceSales: Double? = null // 售价(相当于拼多多的成团价)
    var priceCost: Double? = null
    var maxPeople: Int? = null // 最大拼团人数
    var attendPeople: Int? = null // 拼团人数
    var deltaPeople: Int? = null // 差几人成团
    //会员 1 专享 2秒杀 3 拼团 4 拼多多 5订单专享(先付款后定制) 6.  极速购
    var productMarketType: Int? = null // 商品营销类型
}
