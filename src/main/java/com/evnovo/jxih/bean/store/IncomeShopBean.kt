package com.evnovo.jxih.bean.store

/**
 * 余额明细
 */
class IncomeShopBean {
    var sourceType: Int = 0 //明细类型
    var income: Double = 0.0 //金额
    var datetime: String? = null
    var shopName: String? = null
    var rawTitle: String? = null //提现标题
    var rawStatus: Int = 0 //提现状态
    var sendStatus: Int = 0 //0发放失败
}
