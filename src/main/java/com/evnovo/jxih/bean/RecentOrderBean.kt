/*
 * Pairs a customer avatar URL with an order message text, both nullable.
 */
package com.evnovo.jxih.bean

class RecentOrderBean {
    /**
     * 客户头像
     */
    var customerUrl: String? = null

    /**
     * 订单信息
     */
    var orderMessage: String? = null

}
