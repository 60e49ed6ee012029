package com.evnovo.jxih.bean

/**
 * 店铺订单详情头部 (orderMast)
 */
class ShopTopInfoBean {
    var orderNo: String? = null
    var datOrder: String? = null //下单时间
    var datPayExpire: String? = null //支付到期时间
    var desc: String? = null //备注
    var contactPerson: String? = null
    var mobile: String? = null
    var addressProvince: String? = null
    var addressCity: String? = null
    var addressDistrict: String? = null
    var addressStreet: String? = null
    var addressDetail: String? = null
    var photoUrl: String? = null //买家头像
    var customerNickName: String? = null //买家昵称
    var freightPrice: Double = 0.0 //运费
    var couponAmount: Double = 0.0 //优惠券
    var discountAmountTotal: Double = 0.0 //折扣总额
    var totalProfit: Double = 0.0 //利润
    var changePriceFlag: Int = 0 //1可改价
}
