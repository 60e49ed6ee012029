package com.evnovo.jxih.bean

/**
 * 我的收藏
 */
class CollectionBean {
    var spuNo: String? = null
    var productTitle: String? = null
    var mianImgUrl: String? = null //主图
    var minSalesPrice: Double = 0.0 //最低售价
    var favoriteCount: Int = 0 //收藏数
    var channel: Int = 0
    var sourceType: Int = 0
    var haveStatus: Int = 0
    var merchantType: Int = 0
    var ownBrand: Int = 0
}
