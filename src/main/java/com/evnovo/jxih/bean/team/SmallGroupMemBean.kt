package com.evnovo.jxih.bean.team

/**
 * 小队成员信息
 * */
class SmallGroupMemBean {
    /**小组成员记录ID*/
    var recordId: String? = null

    /**小组成员编号*/
    var customerNo: String? = null

    /**小组编号*/
    var teamNo: String? = null

    /**小组成员头像链接*/
    var photoUrl: String? = null

    /**小组成员昵称*/
    var customerNickName: String? = null

    /**小组成员手机号*/
    var customerMobile: String? = null

    /**成员业绩*/
    var totalStock: Double = 0.0

    /**分润收益*/
    var incomeProfit: Double = 0.0

    /**加入小组时间*/
    var joinTime: String? = null

    /**身份：1队长 2队员*/
    var identity: Int = 2

    /**小组编号*/
    var groupNo: String? = null

    /**店长标签：1是 2否*/
    var storeSuperIdentity: Int = 1

    /**
     * Same flag as in TeamMebBean: 0 shows the store-manager tag icon, 1 hides it. Defaults to 1,
     * so it starts hidden.
     */
    var removeIconStatus: Int = 1
}
