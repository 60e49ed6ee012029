/*
 * Holds the customer's equity count as a number and the store's quota as text.
 */
package com.evnovo.jxih.bean

class StockRightBean {
    var stockRightNum: Int = 0 //股权数（万），0表示当前没有，”-2“表示计算中，其他表示当前顾客名下股权数
    var stockRightStoreQuota: String? = null //店铺上期股权数（万）计算中，其他表示当前店铺名下股权数
    var needInviteNum: Int = 0  //是否邀请人数达成任务：0达成、1未达成
}
