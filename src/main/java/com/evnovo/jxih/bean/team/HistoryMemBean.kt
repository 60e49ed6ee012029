/*
 * Mutable record of one past member, with sales amount, join and quit time.
 */
package com.evnovo.jxih.bean.team

class HistoryMemBean {
    var customerNo: String? = null
    var customerNickName: String? = null
    var saleAmount: Double = 0.0
    var joinTime: String? = null
    var quitTime: String? = null
    var photoUrl: String? = null
}
