package com.evnovo.jxih.bean.surprised

/**
 *@create 从天而降轮播图
 */
class SurprisedBannerBean {
    /**广告ID*/
    var advertId = 0

    /**图片*/
    var adImgUrl: String? = null

    /**跳转类型：0无跳转，1商品，2URL*/
    var skipType = 0

    /**跳转value*/
    var skipValue: String? = null

    /**标题*/
    var displayName: String? = null
}
