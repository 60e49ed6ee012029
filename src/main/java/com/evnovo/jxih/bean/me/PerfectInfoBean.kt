package com.evnovo.jxih.bean.me

/**
 * lastWithdraw starts at 2 rather than 0 or 1, so an unset value differs from either answer.
 */
class PerfectInfoBean {

/*
"lastWithdraw": 最后一个账户是否能提现
"withdrawFlag": 关联账户
"customerInfoStatus": 有倒置均有签约协议书（0 无提现账户 ; 1 无签名协议 ）
*/

    var lastWithdraw = 2

    var withdrawFlag = 0

    var customerInfoStatus = 0
    /**
     * 签名链接
     */

    var signUrl: String? = null



    /**
     * 银行名称
     */

    var bankName: String? = null



    /**
     * 银行卡号
     */

    var bankCardNo: String? = null


    /**
     * 冻结总额
     */

    var freezeTotal = 0.0


    /**
     * 可提现总额
     */

    var freeTotal = 0.0


    /**
     * 余额冻结总额
     */

    var balanceFreeTotal = 0.0

    var totalAward: String? = null
    var withdrawed: String? = null
    var customerName: String? = null
    var signStatus = 0

}
