/*
 * Mutable holder for a shared store's name, level, images, creation date, WeChat ID, sales count
 * and self-purchase rebate flag.
 */
package com.evnovo.jxih.bean

/**
 * 宝贝分享（库存商品）返回值
 */
class StoreBean {
    var storeName: String? = null
    var storeLevel: String? = null
    var storeLevelVal: String? = null
    var bgImg: String? = null
    var storeNo: String? = null
    var storeUrl: String? = null
    var datCreate: String? = null
    var wechatId: String? = null
    var numSales: Int = 0
    var customerUrl: String? = null

    var selfBuyType: Int = 0  //是否自购返佣 1 是 2否
}
