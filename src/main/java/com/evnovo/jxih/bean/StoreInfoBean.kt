/*
 * Holds a store's level, name, number and avatar, plus integer source and identity codes that
 * default to 0.
 */
package com.evnovo.jxih.bean

class StoreInfoBean {
    var levelVal: String? = null// 门店等级
    var levelName: String? = null
    var shopName: String? = null// 门店名称
    var shopNo: String? = null
    var shopUrl: String? = null// 门店头像
    var storeSource: Int = 0// 店铺来源：8A级店铺、S级
    var storeIdentity: Int = 0// 店铺身份：创世店、核心店、普通店
}
