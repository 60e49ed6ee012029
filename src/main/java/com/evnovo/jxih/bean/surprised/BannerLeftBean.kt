package com.evnovo.jxih.bean.surprised

/**
 *@Desc 首页轮播图数据
 */
class BannerLeftBean {

    /**商品no*/
    var productNo: String? = null

    /**图片url*/
    var productMainImg: String? = null

    /**跳转类型：0无跳转，1商品，2URL*/
    var skipType = 0

    /**跳转跳转value*/
    var skipValue: String? = null
}
