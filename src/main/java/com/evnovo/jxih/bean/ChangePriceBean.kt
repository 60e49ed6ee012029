/*
 * Pairs an order record number with a Double payment amount defaulting to 0.0.
 */
package com.evnovo.jxih.bean

class ChangePriceBean {
    var orderRecordNo: String? = null
    var amtPay = 0.0
}
