package com.evnovo.jxih.bean

/**
 * 商品限购
 */
class LimitBean {

    //sku编号(计入商品限购后,每个商品的限购数量)
    var specsNo: String? = null

    //sku 限购数量
    var limitNum = 0

    //超过购买上限提示语
    var limitMsg : String? = null

    /**
     * Starts at 0, outside the listed 1–3, unlike GoodsDetailsBean's default of 1.
     */
    var productSource = 0 // 1 会员 2秒杀 3 订单
}
