package com.evnovo.jxih.bean.team

/**
 * 排行榜成员
 */
class SelfTopBean {
    var customerNickName: String? = null
    var photoUrl: String? = null
    var saleAmount: Double = 0.0 //销售额
}
