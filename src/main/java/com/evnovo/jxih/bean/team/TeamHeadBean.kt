package com.evnovo.jxih.bean.team

/**
 *@create 小队头部信息
 */
class TeamHeadBean {
    /**小组编号*/
    var teamNo: String? = null

    /**是否是店长：1是，0否*/
    var identity: Int = 0

    /**小组名称*/
    var teamName: String? = null

    /**小组人数*/
    var teamNum: Int = 0

    /**检查状态：0：正常，1：有成员打开邀请不打开，且未在48小时内进行处理*/
    var checkStatus: Int = 0

    /**队长编号*/
    var captainCustomerNo: String? = null

    /**队长昵称*/
    var captainNickName: String? = null

    /**队长头像链*/
    var captainPhotoUrl: String? = null
}
