package com.evnovo.jxih.bean

class MyAfterSaleBean {

    var serveNo: String?=null//售后单号,
    var amtPrice: Double = 0.toDouble()//订单售价总价,
    var amtPay: Double = 0.toDouble()//实际支付总金额,
    var amtSale: Double = 0.toDouble()//合作社赚差价,
    var amtUnit: Double = 0.toDouble()//商品单位毛利
    var cancelReason: String?=null//退款原因
    var cancelType: Int = 0//退款类型
    var recordNo: String?=null//订单记录号
    /**
     * Defaults to 1, unlike every other Int here, which starts at 0.
     */
    var commentStatus: Int = 1//下单评价
    var customerNickName: String?=null//消费者昵称,
    var customerNo: String? = null//消费者账户,
    var datDelivery: String?=null//订单发货时间,
    var datFinish: String?=null//订单完成时间,
    var datOrder: String?=null//支付时间,
    var desc: String?=null//消费者选规格里面的 文本描述
    var discountAmount: Double = 0.toDouble()//折让金额
    var couponAmount: Double = 0.toDouble()//优惠券抵扣
    var expressNo: String? =null//物流号,
    var expressOrg: String? = null//物流承运商,
    var freightPrice: Double = 0.toDouble()
    var num: Int = 0//购买数量,
    var orderNo: String? = null//订单号,
    var orderStatus: Int = 0//当前订单状态
    var ownFeat: String? = null//合作社规格自定义编码
    var ownFeatStr: String? = null//合作社规格自定义(文本描述)
    var photoUrl: String? = null
    var productImgUrl: String? = null//订单单品图,
    var productNo: String? = null//订单单品号,
    var productTitle: String? = null//订单标题,
    var productTotalPrice: Double = 0.toDouble()//商品价格,
    var specsNo: String? = null//规格号,
    var status: Int = 0//当前售后单状态
    var storeName: String? = null//合作社名字,
    var storeNo: String? = null//合作社号,
    var storeUrl: String? = null//合作社url,
    var supplierNo: String? = null//供应商号
}
