package com.evnovo.jxih.bean

/**
 * 收益看板数据
 */
class IncomeInfoBarBean {

    //可提现金额
    var cashWithDraw: String? = null

    //累计收益
    var creditedGain: Double = 0.0

    //待确认收益
    var pendingIncome: Double = 0.0

    //待支付的订单数量
    var pendingOrderNum: Int = 0

    //余额
    var balance: Double = 0.0

    //在途订单数量
    var orderEnteredNum: Int = 0

    //新增收益
    var addIncome : Double = 0.0

    //已确认收益
    var sureIncome : Double = 0.0

    //预测收益
    var predictIncome : Double = 0.0

}
