package com.evnovo.jxih.bean

/**
 * 运费包裹: one freight template and the cart items it covers.
 */
class CostBean {
    var position: Int = 0 //模板序号
    var msg: String? = null //不可配送提示
    var costPrice: Double = 0.0 //运费
    var infoList: ArrayList<InfoBean> = ArrayList()

    class InfoBean {
        var productImg: String? = null
        var productTitle: String? = null
        var productSpec: String? = null //规格 JSON (SpecParamsBean 数组)
        var specsNo: String? = null
    }
}
