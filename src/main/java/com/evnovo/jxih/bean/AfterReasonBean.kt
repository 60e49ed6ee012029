package com.evnovo.jxih.bean

/**
 * 申请售后 理由
 */
class AfterReasonBean {
    var serveTypeNo: String? = null//取消原因编号
    /**
     * Both fields are nullable, so a reason entry may arrive without a number or a name.
     */
    var serveName: String? = null//取消原因
}
