package com.evnovo.jxih.bean

/**
 * 我的邀请
 */
class StoreInvitationBean {
    var customerNickname: String? = null //客户昵称
    var photoUrl: String? = null//头像url
    /**
     * Registration date arrives as a plain string; nothing here parses it.
     */
    var customerRegisterDate: String? = null//注册日期
    var customerMobile: String? = null //手机号
}
