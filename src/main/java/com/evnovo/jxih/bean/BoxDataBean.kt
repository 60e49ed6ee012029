package com.evnovo.jxih.bean

class BoxDataBean {
    var lottoPopImgUrl: String? = null//弹窗图片路径地址
    var skipType: Int = 0//跳转类型 （1: 跳转h5链接，2：跳转商品详情）
    /**
     * Only meaningful together with skipType; the same string is either a link or a product
     * number.
     */
    var skipValue: String? = null//跳转参数 skipType=1:跳转h5链接 :h5地址 skipType=2：跳转:商品详情 商品编号
}
