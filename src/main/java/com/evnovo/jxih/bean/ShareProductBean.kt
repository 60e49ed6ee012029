package com.evnovo.jxih.bean

/**
 * Share statistics for one product. A default channel of 0 means unknown, and the counts start at
 * 0.
 */
class ShareProductBean {

    /**
     * 推广商品 编号
     */
    var productNo: String?=null

    /**
     * 推广商品 标题
     */
    var productTitle: String?=null

    /**
     * 推广商品 图片
     */
    var productImg: String?=null

    /**
     * 来源 1通用商品2自营商品
     */
    var sourceType = 0

    /**
     * 售价
     */
    var salePrice = 0.0

    /**
     * 是否持有 0 未持有 1 已持有
     */
    var haveStatus = 0

    /**
     * 分享渠道 0 未知 1 微信 2 微信朋友圈 3 短信 4 QQ 5 QQ空间 6 复制链接 7 保存图片 8 生成海报 9 小程序 10 链接 11 一键分享
     */
    var channel = 0

    /**
     * 浏览人数
     */
    var browseNum = 0

    /**
     * 分享人数
     */
    var shareNum = 0

    /**
     * 下单次数
     */
    var placeNum = 0
    /**
     * Defaults to 0 when not set.
     */
    var merchantType = 0


}
