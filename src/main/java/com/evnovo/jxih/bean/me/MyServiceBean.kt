package com.evnovo.jxih.bean.me

/**
 * "我的" 页服务入口
 */
class MyServiceBean {
    var serviceId: Int = 0 //图标资源 id
    var serviceName: String? = null
    var skipType: Int = 0 //跳转类型
    var skipValue: String? = null //跳转参数
}
