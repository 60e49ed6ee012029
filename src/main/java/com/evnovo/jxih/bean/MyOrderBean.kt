package com.evnovo.jxih.bean

/**
 * 我的订单: one order (or one record split off an order, then parentNo is the order's number).
 */
class MyOrderBean {
    var orderNo: String? = null //订单号
    var parentNo: String? = null //父订单号
    var orderStatus: Int = 0 //1待支付 2待发货 4待收货 8已完成 16已取消 32已退款
    var datOrder: String? = null //下单时间
    var datPayExpire: String? = null //支付到期时间
    var amtOrderTotal: Double = 0.0
    var amtPayTotal: Double = 0.0 //实付
    var couponAmount: Double = 0.0 //优惠
    var freightPrice: Double = 0.0 //运费
    var productTotalPrice: Double = 0.0 //商品总额
    var commentStatus: Int = 0 //1评价 2查看评价 3全部完成
    var orderRecords: ArrayList<OrderRecordsBean>? = null
}
