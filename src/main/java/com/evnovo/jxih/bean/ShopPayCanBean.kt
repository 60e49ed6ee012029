package com.evnovo.jxih.bean

/**
 * 店铺订单 (list row, also the change-price dialog's order).
 */
class ShopPayCanBean {
    var orderNo: String? = null
    var orderStatus: Int = 0 //1待支付 2待发货 4待收货 8已完成 16已取消 32已退款
    var datPayExpire: String? = null //支付到期时间
    var changePriceFlag: Int = 0 //1可改价
    var totalPrice: Double = 0.0 //商品金额
    var totalProfit: Double = 0.0 //利润
    var customerNickName: String? = null
    var photoUrl: String? = null
    var recordOrderList: MutableList<OrderRecordsBean>? = null
}
