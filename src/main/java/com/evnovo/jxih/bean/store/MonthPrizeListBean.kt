package com.evnovo.jxih.bean.store

class MonthPrizeListBean {
    /**
     * completeStatus : 2 完成状态
     * awardStatus : 2 奖品状态
     * awardName : 月梯度奖1
     * recordId : 2  记录id
     * receiveStatus : 2  可领取状态
     * ladderAmount : 梯度金额
     */

    var completeStatus = 0
    /**
     * The status fields are Int codes. Their default is 0, while the samples above show 2.
     */
    var awardStatus = 0
    var awardName: String? = null
    var recordId = 0
    var receiveStatus = 0
    var ladderAmount = 0.0

}
