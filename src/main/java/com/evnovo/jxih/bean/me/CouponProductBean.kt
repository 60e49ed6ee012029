package com.evnovo.jxih.bean.me

/**
 * Holds one coupon as applied to a product. conditionType and couponType are codes whose meaning
 * is set by the current database values, not by this class. discountValue is an Int while the
 * other amounts are Double. Any field left unset keeps 0, 0.0 or null.
 */
class CouponProductBean {

    /**
     * 品牌编号
     */
    var brandNo: String? = null

    /**
     * 分类编号
     */
    var categoryNo: String? = null

    /**
     * 满减类型。Tip：兼容性处理。数值以当前数据库为准 0表示 无门槛 ；1表示 满额减；2表示 满件减,3打折
     */
    var conditionType = 0


    /**
     * 优惠券捐赠类型，1允许捐赠  0不允许捐赠
     */
    var couponDonationType = 0


    /**
     * 优惠券id
     */
    var couponId: String? = null

    /**
     * 优惠券名称
     */
    var couponName: String? = null


    /**
     * couponOrtherBusinessType  业务类型 99一下为订单相关，99 买家，100以上为采购相关，100 采购，199以上为供应商业务相关，199 供应商

     */

    var couponOrtherBusinessType = 0


    /**
     *
     * 优惠券类型。Tip：兼容性处理。数值以当前数据库为准  0表示：直减券；1表示：商品折扣券；2表示：商品满减券

     **/

    var couponType = 0

    /**
     *
     * 优惠券领取时间
     */
    var datCreate: String? = null

    /**
     *
     * 直减金额
     */
    var directReduceValue = 0.0

    /**
     *
     * 折扣金额
     */
    var discountValue = 0

    /**
     *
     * 优惠后金额
     */
    var discountedPrices = 0.0

    /**
     *
     * 满减金额
     */
    var fullReduceNeed = 0.0
    /**
     *
     * 满减的优惠金额
     */

    var fullReduceValue = 0.0


    /**
     *
     * 领取记录Id
     */
    var receiveRecordId = 0

    /**
     *
     * sku编号
     */
    var skuNo: String? = null

    /**
     *
     * spu编号
     */

    var spuNo: String? = null

    /**
     *
     * 总价
     */

    var totalPrices = 0.0

    /**
     * 开始时间
     */

    var validStartTime: String? = null

    /**
     * 结束时间
     */


    var validEndDatetime: String? = null

}
