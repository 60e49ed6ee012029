package com.evnovo.jxih.bean

/**
 * 首页分类
 */
class IndexClassBean {

    //分类图标 比例104:104
    var titlebarNo: String? = null

    //分类名称
    var codName: String? = null

    //类型 1 上品折扣  2 鼠年专场 3 超值购 4 品牌  5 特惠直播  6 资质不足
    var productType: Int = 0

    /**
     * String beside the numeric productType; the two are set independently.
     */
    var productTypeVal: String? = null
}
