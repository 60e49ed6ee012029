package com.evnovo.jxih.bean.team

/**
 *@Desc 小组排行榜
 */
class TeamRankingBean {
    /**小队编号*/
    var teamNo: String? = null

    /**小队名称*/
    var teamName: String? = null

    /**小队人数*/
    var teamNum: String? = null

    /**小队总销售额*/
    var saleAmount: Double = 0.0

    /**排行名次*/
    var ranking: Int = 0

}
