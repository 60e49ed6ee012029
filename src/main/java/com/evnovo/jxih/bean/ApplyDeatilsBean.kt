package com.evnovo.jxih.bean

/**
 * 售后详情
 */
class ApplyDeatilsBean {
    var recordNo: String? = null//售后编号
    var customerNo: String? = null//用户标识
    var storeName: String? = null//店铺名称
    var storeUrl: String? = null//店铺logo
    var specsNo: String? = null//规格编号
    var orderNo: String? = null//订单编号
    var supplierNo: String? = null//商家标识
    /**
     * Defaults to 0 when unset, so 0 cannot be told apart from a missing status.
     */
    var orderStatus: Int = 0//订单状态
    var amtPrice: Double = 0.0//单品售价
    var amtPay: Double = 0.0//支付金额
    var amtSale: Double = 0.0///退款金额
    var storeNo: String? = null//店铺编号(单品售后/退货快递)
    var num: Int = 0//购买数量
    var desc: String? = null//描述
    var productImgUrl: String? = null//商品图片
    /**
     * This and the other dat* fields stay raw strings and are never parsed here.
     */
    var datDelivery: String? = null//下单时间
    var ownFeat: String? = null//特征值
    var ownFeatStr: String? = null//特征值
    var productTitle: String? = null//商品标题
    /**
     * 0 is the unset default and matches neither listed type (1 or 2).
     */
    var cancelType: Int = 0//取消类型 (1:不喜欢不想要了，2:其他原因)
    var cancelReason: String? = null//取消原因
    var datFinish: String? = null//成交时间
    var datOrder: String? = null//下单时间
    var datPayExpire: String? = null//付款到期时间
    var freightPrice: Double = 0.0//运费价格
    var expressOrg: String? = null//物流名称
    var expressNo: String? = null//物流单号
    var addressProvince: String? = null//省份
    var addressCity: String? = null//城市
    var addressStreet: String? = null//街道
    var addressDistrict: String? = null//区
    var addressDetail: String? = null//地址
    var contactPerson: String? = null//联系人
    var mobile: String? = null//联系电话
}
