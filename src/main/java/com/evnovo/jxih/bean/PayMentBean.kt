package com.evnovo.jxih.bean

/**
 * One selectable payment option.
 */
class PayMentBean {
    /**
     * 支付方式 1、现金支付 2.、浦发支付 3、微信支付 4、支付宝支付
     */
    var payType = 0

    /**
     * 第三方文件编号
     */
    var refNo: String? = null

    /**
     * 通道编号
     */
    var channelNo: String? = null

    /**
     * 终端来源 1、PC 2、微信 3、app 4、APP h5
     */
    var terminal = 0

    /**
     * 增值费率
     */
    var transRate = 0.0
    /**
     * Selection flag, false until set.
     */
    var isChecked = false
}
