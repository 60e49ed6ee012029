package com.evnovo.jxih.bean

/**
 * Order detail record. Every field has a default, so an empty instance is valid. Amounts are
 * Double and times are raw strings. commentStatus starts at 1, so an unfilled record reads as
 * already commented.
 */
class OrderDeatilsBean {

    /**
     * 商品ID
     */
    var productNo: String? = null

    /**
     * 商品规格ID
     */
    var specsNo: String? = null

    /**
     * 商品标题
     */
    var productTitle: String?  = null

    /**
     * 商品图片地址
     */
    var productImgUrl: String?  = null

    /**
     * 商品实际金额
     */
    var productTotalPrice = 0.0

    /**
     * 运费
     */
    var freightPrice = 0.0

    /**
     * 优惠金额
     */
    var discountAmount = 0.0

    /**
     * 优惠券优惠金额
     */
    var couponAmount = 0.0

    /**
     * 订单编号
     */
    var orderNo: String? = null

    /**
     * 商家编号
     */
    var supplierNo: String? = null

    /**
     * 店铺编号
     */
    var storeNo: String? = null

    /**
     * 店铺名称
     */
    var storeName: String? = null

    /**
     * 店铺头像
     */
    var storeUrl: String? = null

    /**
     * 客户编号
     */
    var customerNo: String? = null

    /**
     * t采购商编号
     */
    var recordNo: String? = null

    /**
     * 商品数量
     */
    var num = 0

    /**
     * 支付方式 1、弊小满支付 2.、浦发支付 3、微信支付 4、支付宝支付 5、积分支付
     */
    var payType = 0

    /**
     * 商品来源 1、自营订单 2、供应商型商家 3、品牌型商家 4、物流供应商 5、平台型订单 6、1688供应商 7、亿创客专营商家
     */
    var productSource = 0

    /**
     * 订单状态 1、生成订单待付款，2、付款成功待发货，3、已发货，4、交易完成，5、待退货，6、待退款；7、退货成功；8、退款成功；9、退货关闭 10、活动异常
     */
    var orderStatus = 0

    /**
     * 商家改价状态
     */
    var changePriceStatus = 0

    /**
     * 商品单价
     */
    var amtUnit = 0.0

    /**
     * 商品金额
     */
    var amtPrice = 0.0

    /**
     * 优惠金额
     */
    var amtSale = 0.0

    /**
     * 商品支付金额
     */
    var amtPay = 0.0

    /**
     * 总支付金额
     */
    var amtPayTotal = 0.0

    /**
     * 1有退货2待付款
     */
    var canServe = 0

    /**
     * 物流公司
     */
    var expressOrg: String? = null

    /**
     * 物流编号
     */
    var expressNo: String? = null

    /**
     * 订单创建时间
     */
    var datOrder: String? = null

    /**
     * 订单付款时间
     */
    var payFinish: String? = null

    /**
     * 支付超时时间
     */
    var datPayExpire: String? = null

    /**
     * 发货时间
     */
    var datDelivery: String? = null

    /**
     * 确认收货时间
     */
    var datConfirmReceipt: String? = null

    /**
     * 订单完成时间
     */
    var datFinish: String? = null

    /**
     * 省
     */
    var addressProvince: String? = null

    /**
     * 市
     */
    var addressCity: String? = null

    /**
     * 区（县）
     */
    var addressDistrict: String? = null

    /**
     * 街道
     */
    var addressStreet: String? = null

    /**
     * 详细地址
     */
    var addressDetail: String? = null

    /**
     * 联系人姓名
     */
    var contactPerson: String? = null

    /**
     * 联系人手机号码
     */
    var mobile: String? = null

    /**
     * 订单备注信息
     */
    var desc: String? = null

    /**
     * 取消原因
     */
    var cancelReason: String? = null

    /**
     * 取消类型
     */
    var cancelType = 0
    /**
     * 1已经评论，0未评论
     */
    var commentStatus = 1
    /**
     * May be null as well as empty, so callers must handle both.
     */
    var serveList: List<ServeList>? = null

    /**
     * Nested entry that carries only a service number.
     */
    class ServeList {
        var serveNo: String? = null
    }

    /**
     * Null when the order has no such data.
     */
    var freeInsurance: FreeInsuranceBean? = null
    var ownFeat: String? = null
    var ownFeatStr: String? = null
    /**
     * Null when absent; an empty list is also possible.
     */
    var orderCouponDisplay: List<OrderCouponBean>? = null
}
