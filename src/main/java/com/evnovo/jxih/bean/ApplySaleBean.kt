package com.evnovo.jxih.bean

import java.io.Serializable

/**
 * 申请售后数据
 */
class ApplySaleBean : Serializable{
    var orderNo: String? = null//订单编号
    var recordNo: String? = null//申请编号
    var storeName: String? = null//店铺名称
    var storeUrl: String? = null//商铺图标
    var productImgUrl: String? = null//商品图片
    var productTitle: String? = null//商品标题
    var ownFeat: String? = null//特征值
    var amtSale: Double = 0.0//售卖单价
    var num: Int = 0//=下单数量
    var amtPay: Double = 0.0//实付金额
    var amtUnit: Double = 0.0//结算单价(成本价)
    var orderStatus: Int = 0//订单状态
    var couponAmount: Double = 0.0//优惠券优惠金额
    var discountAmount: Double = 0.0//折扣优惠金额
    var productTotalPrice: Double = 0.0//商品总金额

    /**
     * This class is Serializable, so serializing it fails unless this list and every
     * OrderCouponBean in it are Serializable too.
     */
    var orderCouponDisplay: List<OrderCouponBean>? = null//优惠券列表
}
