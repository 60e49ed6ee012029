package com.evnovo.jxih.bean

/**
 * @des 优惠券不适用sku
 */
class CouponLimitBean{

    /**产品规格**/
    var specsNo: String? = null

    /** 商品来源 0、商品，1、果园**/
    var productSource = 0

    /**商品是否可使用优惠券 1可使用， 0不可用**/
    var canUseCoupon = 1
}
