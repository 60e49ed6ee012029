package com.evnovo.jxih.bean

/**
 * In the sample, productTypeLabel and productType are 0, the same as their defaults.
 */
class TitleBean {

    /**
     * codName : 大家的标题
     * titlebarNo : TI190128594221
     * productTypeLabel : 0
     * productTypeCategory : 保健品
     * productType : 0
     * productTypeBrand : 巴黎
     */

    var codName: String? = null
    var titlebarNo: String? = null
    var productTypeLabel: Int = 0
    var productTypeCategory: String? = null
    var productType: Int = 0
    var productTypeBrand: String? = null
    var shopNo: String? = null
}
