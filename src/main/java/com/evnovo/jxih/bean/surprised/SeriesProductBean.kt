package com.evnovo.jxih.bean.surprised

/**
 *@create 首页专题商品列表
 */
class SeriesProductBean {

    /**商品NO*/
    var productNo: String? = null

    /**主图*/
    var productMainImg: String? = null

    /**序列值*/
    var productSort = 0

    /**跳转类型：0无跳转，1商品，2URL*/
    var skipType = 0

    /**跳转跳转value*/
    var skipValue: String? = null

}
