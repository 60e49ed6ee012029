/*
 * Mutable holder for a store's profit totals, task counts and nested income details.
 */
package com.evnovo.jxih.bean

class ShopProfitBean {
    var storeName: String? = null
    var customerNickname: String? = null
    var storeUrl: String? = null

    var storeLevel:String?=null

    /**
     * The three profit amounts are separate values, and allProfit is not computed from the other
     * two.
     */
    var profitUnearned: Double = 0.0
    var profitEarned: Double = 0.0
    var allProfit: Double = 0.0


    var waitOrderCount: Int = 0
    var monthTaskSum: Int = 0
    var yearTaskSum: Int = 0

    var businessIncome: NewIncomeInfoBean? = null
}
