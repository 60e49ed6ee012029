package com.evnovo.jxih.bean.surprised

/**
 *@create 首页浮窗的图标
 */
class SurprisedPinBean {
    /**图片*/
    var img: String? = null

    /**跳转类型：0无跳转！1商品2URL*/
    var skipType = 0

    /**跳转skipValue*/
    var skipValue: String? = null
}
