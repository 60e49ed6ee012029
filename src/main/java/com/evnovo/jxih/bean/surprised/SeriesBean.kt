package com.evnovo.jxih.bean.surprised

import java.util.ArrayList

/**
 *@create 首页专题列表
 */
class SeriesBean {
    /**查询类型*/
    var queryTypeId = 0

    /**标题*/
    var displayName: String? = null

    /**跳转类型：0无跳转，1商品，2URL*/
    var skipType = 0

    /**跳转跳转value*/
    var skipValue: String? = null

    /**专题商品列表*/
    var productList: ArrayList<SeriesProductBean>? = null

}
