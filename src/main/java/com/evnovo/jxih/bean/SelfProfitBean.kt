package com.evnovo.jxih.bean

/**
 * totalStock is Int while surplusStock is Double. A default completionStatus of 0 means no target.
 */
class SelfProfitBean {
    /**
     * 门店店号
     */
    var shopNo: String? = null

    /**
     * 门店层级
     */
    var storeLevel: String? = null

    /**
     * 完成情况  1 完成 2 未完成 0 无指标
     */
    var completionStatus: Int = 0

    /**
     * 总库存
     */
    var totalStock: Int = 0

    /**
     * 剩余库存
     */
    var surplusStock: Double = 0.0

    /**
     * 预计本月收益
     */
    var expectedProfit: Int = 0

    /**
     * 收益
     */
    var incomeProfit: Double = 0.0

    /**
     * 超级店主身份
     */
    var storeSuperIdentity: Int = 1

}
