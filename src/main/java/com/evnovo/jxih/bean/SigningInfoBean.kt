/*
 * Holds a signing link, an activity image and a signed flag that starts as unsigned.
 */
package com.evnovo.jxih.bean

class SigningInfoBean {
    var signUrl: String? = null //我的签约链接
    var activityImg: String? = null //活动图片
    var ifSigned: Int = 2 //是否签约，1是已经签约，2是没签约
}
