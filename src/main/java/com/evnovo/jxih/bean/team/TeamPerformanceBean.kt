package com.evnovo.jxih.bean.team

/**
 *@Desc 我的业绩
 */
class TeamPerformanceBean {
    /**本月预计收益*/
    var currentMonthExpectIncome: Double = 0.0

    /**本月结算佣金*/
    var currentMonthCommission: Double = 0.0

    /**已完成结算金额*/
    var alreadySettleAmount: Double = 0.0


    /**累计结算金额*/
    var totalSettleAmount: Double = 0.0

    /**本月累计结算金额*/
    var currentMonthSettleAmount: Double = 0.0

    /**点这里查看结算的详细金额*/
    var alreadySettleAmountUrl: String? = null

    /**点这里了解各层级的分润佣金比例*/
    var commissionProportionUrl: String? = null

    /**当前佣金比例*/
    var currentCommissionProportion: Double = 0.0

    /**本月平均结算达成*/
    var currentMonthAverageSettleAmount: Double = 0.0

    /**距离下一等级金额*/
    var nextLadderAmount: Double = 0.0

    /**本月预售销售额*/
    var currentMonthPresellSellAmount: Double = 0.0

    /**累计预售销售额*/
    var presellTotalSellAmount: Double = 0.0

    /**本月活动销售额*/
    var currentMonthActivitySellAmount: Double = 0.0

    /**累计活动总销售额*/
    var activityTotalSellAmount: Double = 0.0

    /**本月目标结算金额*/
    var currentMonthTargetSettleAmount: Double = 0.0

    /**本月已达成结算金额*/
    var currentMonthReachSettleAmount: Double = 0.0

    /**需要达成平均结算额度*/
    var needCompleteAverageSettleAmount: Double = 0.0

}
