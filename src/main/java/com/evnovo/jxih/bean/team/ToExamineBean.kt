/*
 * Mutable record of a member's ID, team number, photo and contact fields.
 */
package com.evnovo.jxih.bean.team

class ToExamineBean {
    var recordId:Int=0
    var customerNo:String? = null

    /**小组编号*/
    var teamNo:String? = null
    var photoUrl:String? = null
    var customerNickName:String? = null

    var customerMobile:String? = null
}
