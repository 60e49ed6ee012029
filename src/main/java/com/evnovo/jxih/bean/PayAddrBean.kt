package com.evnovo.jxih.bean

/**
 * 待支付订单详情头部 (orderMast)
 */
class PayAddrBean {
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
    var productTotalPrice: Double = 0.0 //商品总额
    var freightPrice: Double = 0.0 //运费
    var discountAmountTotal: Double = 0.0 //优惠总额
    var amtPayTotal: Double = 0.0 //实付款
    var orderCouponDisplay: ArrayList<OrderCouponBean>? = null //优惠券
}
