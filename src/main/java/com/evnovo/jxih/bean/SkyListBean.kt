/*
 * Plain mutable record of one sub-store's referrer, WeChat account, join time, nickname and
 * avatar.
 */
package com.evnovo.jxih.bean

class SkyListBean {
    var recommendStoreName: String? = null  //推荐人
    var subStoreWechatId: String? = null //微信账号
    var joinTime: String? = null //加入时间
    var subStoreCustomerNickname: String? = null //顾客的宝贝昵称
    var customerAvatar: String? = null //顾客的宝贝头像
}
