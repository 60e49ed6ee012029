/*
 * Models a cart grouped by store: each CartBean carries one store's identity, its own checked flag
 * and a nullable list of ProductListBean lines with prices, quantity, stock, limits and source
 * codes.
 */
package com.evnovo.jxih.bean

class CartBean {

    /**
     * Null and empty are different states here, so callers must handle a missing list on its own.
     */
    var productList: ArrayList<ProductListBean>? = null
    var storeName: String? = null
    var storeUrl: String? = null
    var storeNo: String? = null
    var storeLevel: String? = null
    var isChecked: Boolean = false

    /**
     * Nested rather than inner, so a product line keeps no reference to its CartBean; the store's
     * isChecked and each line's isChecked are separate values.
     */
    class ProductListBean {
        var productTitle: String? = null
        var attachmentUrl: String? = null
        var priceSales: Double = 0.toDouble()
        var priceCost: Double = 0.toDouble()
        var ownFeat: String? = null
        var productNo: String? = null
        var storeUrl: String? = null
        var limitNum: Int = 0
        var refNo: String? = null
        var shareCustomerNo: String? = null
        var ownBrand: Int = 0

        /**限购类型（1活动限购2促销(秒杀)限购）*/
        var status: Int = 0

        /**购买数量*/
        var count: Int = 0

        /**库存数量*/
        var stockNum: Int = 0

        /**是否选中*/
        var isChecked: Boolean = false

        var selfBuyRealPrice: Double = 0.toDouble()

        var typeCalculation: Int = 0

        var haveStatus: Int = 0
        var ownSpec: String? = null

        /**配送模板号*/
        var templateNo: String? = null

        /**规格号*/
        var specsNo: String? = null

        /**1自营产品，2商户产品，3我要代发*/
        var sourceType: Int = 0

        var merchantType: Int = 0

        /** 商品渠道，1为商品，2为果园 */
        var channel: Int = 0

        /**商品来源：1商品；2代发支付方式；3果园*/
        var productSource: Int = 1
        /**
         * Both this and productSource start at 1 rather than 0, so a line that never gets these
         * values still reads as code 1.
         */
        var seckillStatus: Int = 1
    }
}
