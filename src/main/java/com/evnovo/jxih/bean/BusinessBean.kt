/*
 * Serializable holder of a shop's summary: identity, owner, order counts, status codes, rating,
 * contact details and a display flag, each mutable with a null, zero or false default.
 */
package com.evnovo.jxih.bean

import java.io.Serializable

class BusinessBean : Serializable{

    var shopUrl: String? = null
    var shopName: String? = null
    var shopOwner: String? = null
    var shopNo: String? = null

    /**总订单数*/
    var orderCount: String? = null

    /**待处理订单*/
    var waitOrderCount: Int = 0

    /**status=1表示开通了店铺，不为1表示未开通,2表示入驻中，3审核不通过一次，4审核不通过两次，5冻结，0审核下线*/
    var status: Int = 0

    //店铺质量评分
    var levelVal: String? = null
    var levelName: String? = null

    /**	 1、入驻中，2、店铺开通中、3、有进行中的订单、4店铺审核周期，5店铺正式期; */
    var storeSource: Int = 0

    var customerUrl: String? = null
    var customerNickname: String? = null
    var wechatId: String? = null

    /**店铺等级（VIP店铺还是普通店铺）*/
    var storeLevel: String? = null

    /**
     * Nullable Int, unlike status and storeSource, so an unset identity stays null rather than
     * reading as 0.
     */
    var storeIdentity: Int? = null

    var isShow: Boolean = false
}
