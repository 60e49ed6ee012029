/*
 * Plain mutable holder for one shop; every property defaults to null or 0, and nothing is checked
 * or derived.
 */
package com.evnovo.jxih.bean

class ShopBean {
    var shopName: String? = null
    var shopUrl: String? = null
    var storeType = 0
    var shopNo: String? = null
    var levelName: String? = null
    var orderCount = 0
    var storeLevel: String? = null
    var wechatId: String? = null
    var waitOrderCount = 0
    var status = 0
}
