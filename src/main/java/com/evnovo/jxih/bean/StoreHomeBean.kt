/*
 * Holds a store home page's number, owner nickname, avatar, identity codes and background type.
 */
package com.evnovo.jxih.bean

class StoreHomeBean {
    var homeNo: String? = null// 主页编码
    var customerNickname: String? = null// 顾客昵称
    var profilePic: String? = null// 客户头像
    var storeIdentity: Int = 0// 门店身份：1创世店、2核心店、3普通店
    var storeSuperIdentity: Int = 1// 门店升级身份：4合伙人、5掌舵人，默认普通店1
    var bgcls: String? = null// 背景类型，用于背景
}
