package com.evnovo.jxih.bean

/**
 * 任务
 */
class StoreTaskBean {
    var storeNo: String? = null//店铺编号
    var stockRightStoreQuota: String? = null  //期限

    /**
     * Target and achieved counts come in pairs for invites and orders; all default 0.
     */
    var needInviteNum: Int = 0 //需邀请数量
    var alreadyInviteNum:  Int = 0 //已邀请数量

    var needOrderNum: Int = 0//需成单数量
    var alreadyOrderNum: Int = 0 //已成单数量
}
