package com.evnovo.jxih.bean

/**
 * @des 优惠后价格 可使用优惠券或自购券
 */
class DisCouponBean {

    var selfBuyDiscountType: Int = 0

    var selfBuyDiscountRatio: Double = 0.toDouble()//打折比例
    var selfBuyTotalDiscountAmount: Double = 0.toDouble()//总优惠金额


    var totalPrices: Double = 0.toDouble()//总产品价格
    var discountedPrices: Double = 0.toDouble()//优惠后价
    /**
     * The default 0 matches neither documented type, 1 user or 2 self-buy, so an unset value is
     * neither kind.
     */
    var couponType: Int = 0//1为用户券 2为自购券
    var couponId: String? = null//优惠券编号
}
