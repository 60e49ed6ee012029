package com.evnovo.jxih.bean

/**
 * 待付款
 */
class BePayBean {
    var storeUrl: String? = null//storeUrl // 店铺LOGO
    var storeName: String? = null//storeName // 店铺名称
    var storeNo: String? = null//storeNo // 店铺编号
    var subOrders: List<SubOrdersBean>? = null//	subOrders // 子订单信息

    /**
     * This is a nested class, not an inner one, so it holds no reference to BePayBean and can be
     * built on its own.
     */
    class SubOrdersBean {
        var recordNo: String? = null//recordNo // 记录编号
        var specsNo: String? = null//specsNo // 规格编号
        var orderNo: String? = null//orderNo // 订单编号
        var supplierNo: String? = null//supplierNo // 厂家id
        var orderStatus: Int = 0//orderStatus // 订单状态
        var amtPrice: Double = 0.0//amtPrice // 售卖价格
        var amtPay: Double = 0.0//amtPay // 支付金额
        var amtSale: Double = 0.0//amtSale // 实际售卖价格
        var amtUnit: Double = 0.0//amtUnit // 结算成本价
        var amtAgency: Double = 0.0//amtAgency // 代理结算成本价
        var couponAmount: Double = 0.0//	couponAmount	优惠券优惠金额
        var discountAmount: Double = 0.0//	discountAmount	折扣优惠金额
        var storeNo: String? = null//	storeNo	商铺编号
        var storeName: String? = null//	storeName	商铺名称
        var num: Int = 0//num 数量
        var desc: String? = null//desc 描述
        var productImgUrl: String? = null//productImgUrl 商品图片
        var datDelivery: String? = null//datDelivery 订单完成时间
        var expressOrg: String? = null//expressOrg//物流渠道号
        var expressNo: String? = null//expressNo//物流单号
        var ownFeat: String? = null//ownFeat 特征值
        var ownFeatStr: String? = null//ownFeatStr 特征值
        var productTitle: String? = null//productTitle 商品名称
        var cancelType: Int = 0//cancelType//取消原因//1=颜色搞错了  不需要了 订单写错  其它原因
        var cancelReason: String? = null//cancelReason//取消具体原因
        var datFinish: String? = null//datFinish//完成时间
        var datOrder: String? = null//datOrder//下单时间，
        /**
         * 0 is the unset default and matches neither listed source.
         */
        var productSource: Int = 0//productSource//商品来源：1:自己店铺上的，2:转卖单
        var productNo: String? = null//productNo//商品number
        /**
         * 0 is the unset default, and here 2 means unchanged, not 0.
         */
        var changePriceStatus: Int = 0//changePriceStatus//1:修改价格，2：未修改价格
        var perOrderProfit: Double = 0.0//perOrderProfit//订单盈利
    }
}
