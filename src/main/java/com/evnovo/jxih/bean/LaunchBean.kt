package com.evnovo.jxih.bean

/**
 * 启动页广告图
 */
class LaunchBean {

    //是否展示广告页
    var ifDisplay: Boolean = false

    //广告图链接
    var imgUrl: String? = null
}
