package com.evnovo.jxih.bean.team

/**
 *@Desc 小队成员信息
 */
class TeamMebBean {
    /**
     * Record ID is a String here, while ToExamineBean holds recordId as an Int, so values need
     * converting before comparing.
     */
    var recordId: String? = null
    /** 成员ID*/
    var customerNo: String? = null

    /** 小组编号*/
    var teamNo: String? = null

    /** 头像链接*/
    var photoUrl: String? = null

    /** 昵称*/
    var customerNickName: String? = null

    /** 手机号*/
    var customerMobile: String? = null

    /**成员业绩*/
    var totalStock: Double = 0.0

    /**分润收益*/
    var incomeProfit: Double = 0.0

    /**加入时间*/
    var joinTime: String? = null

    /**小组编号*/
    var groupNo: String? = null

    /**店长标签：1是，2否*/
    var storeSuperIdentity: Int = 1

    /**店长标签图标状态 0显示 1隐藏*/
    var removeIconStatus: Int = 1
}
