package com.evnovo.jxih.bean

/**
 * 实名认证信息
 */
class AuthBean {
    var name: String? = null //姓名
    var certNo: String? = null //身份证号
    var cardName: String? = null //银行名称
    var cardNo: String? = null //银行卡号
    var phoneNo: String? = null //预留手机号
}
