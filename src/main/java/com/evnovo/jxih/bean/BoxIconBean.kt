package com.evnovo.jxih.bean

/**
 * 首页 盲盒 数据
 */
class BoxIconBean {
    var blindboxIconUrl: String? = null//盲盒入口图标URL
    var skipType: Int = 0//跳转类型 （1: 跳转h5链接，2：跳转商品详情）
    /**
     * Read only together with skipType; 0 matches no listed type.
     */
    var skipValue: String? = null//跳转参数 skipType=1:跳转h5链接 :h5地址 skipType=2：跳转:商品详情 商品编号
    var isShow: Boolean = false
    var title: String? = null
}
