package com.evnovo.jxih.bean.store

class PersonalAwardBean {
    /**
     * sellRangeList : [5000,10000]  销售范围
     * currentSettleAmount : 0.0  小人月奖现有销售额
     * awardSimpleName : 个人直邀
     * personSellDetailUrl : 个人销售详情链接
     * awardImage : 奖品图片
     * waitReceiveStatus : 1   待领取  0:不显示图标  1:显示
     * completeStatus : 2 完成状态   显示范围内点亮的数字 2  完成
     * needCompleteAmount : 5000  还差多少金额完成
     */

    var currentSettleAmount = 0.0
    var awardSimpleName: String? = null
    var personSellDetailUrl: String? = null
    var awardImage: String? = null
    /**
     * The defaults, waitReceiveStatus 2 and completeStatus 1, are neither the icon-shown value 1
     * nor completed 2.
     */
    var waitReceiveStatus = 2
    var needCompleteAmount = 0.0
    var completeStatus = 1
    /**
     * For example, [5000,10000].
     */
    var sellRangeList: List<Int>? = null

}
