/*
 * Holds one promoted buyer's avatar, nickname and shop-opening date, each a nullable string.
 */
package com.evnovo.jxih.bean

class RecordBean {
    /**
     * 已推广采购商头像
     */
    var customerUrl: String? = null

    /**
     * 已推广采购商昵称
     */
    var customerNickName: String? = null

    /**
     * 开店日期
     */
    var registrationDate: String? = null

}
