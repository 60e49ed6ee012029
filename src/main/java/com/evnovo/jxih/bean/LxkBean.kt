/*
 * Plain mutable holder: the three Int counters start at 0 and detailUrl at null.
 */
package com.evnovo.jxih.bean

class LxkBean {

    var inviteNum: Int = 0
    var detailUrl: String?=null
    var todayInviteNum: Int = 0
    var curMedal: Int = 0
}
