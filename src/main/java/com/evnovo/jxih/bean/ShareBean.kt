package com.evnovo.jxih.bean

/**
 * Share data for one product; every price defaults to 0.0.
 */
class ShareBean {
    /**
     * 商品编号 （SPU）
     */
    var productSpuNo: String? = null

    /**
     * 商品名称
     */
    var productTitle: String? = null

    /**
     * 售价
     */
    var productPrice = 0.0

    /**
     * Kept apart from productPrice, the sale price.
     */
    var priceCost = 0.0

    /**
     * 商品海报
     */
    var productImg: String? = null

    /**
     * 是否持有 0 未持有 1 已持有
     */
    var haveStatus = 0

    /**
     * 店铺分拥情况
     */
    var StorShopNo: String? = null

    /**
     * 店铺层级
     */
    var storeLevel: String? = null

    /**
     * 分享文案
     */
    var shareText: String? = null

}
