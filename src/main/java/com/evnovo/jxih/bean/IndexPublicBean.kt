package com.evnovo.jxih.bean

import com.alibaba.fastjson.JSONObject

/**
 * 首页通用项: banner slide, menu icon or grid cell.
 */
class IndexPublicBean() {
    var img: String? = null //图片地址
    var title: String? = null //标题
    var subtitle: String? = null //副标题
    var bgCls: String? = null //背景色
    var skipType: Int = 0 //跳转类型
    var skipValue: String? = null //跳转参数
    var haveStatus: Int = 0 //是否有效

    /** Local icon (isAdd entries show imgId instead of img). */
    var isAdd: Boolean = false
    var imgId: Int = 0

    /** 1 = 常用功能, 0 = 更多功能 (set by ShopFragment). */
    var mineType: Int = 0
}

/**
 * A fresh copy of one menuData entry: json is the entry's text and obj the same entry parsed.
 * A factory rather than a second constructor: fastjson ignores the no-argument constructor of a
 * Kotlin class that has two, and then cannot parse the bean at all.
 */
fun IndexPublicBean(json: String, obj: JSONObject): IndexPublicBean = IndexPublicBean().apply {
    val src = if (obj.isEmpty()) JSONObject.parseObject(json) ?: obj else obj
    img = src.getString("img")
    title = src.getString("title")
    subtitle = src.getString("subtitle")
    bgCls = src.getString("bgCls")
    skipType = src.getIntValue("skipType")
    skipValue = src.getString("skipValue")
    haveStatus = src.getIntValue("haveStatus")
    mineType = src.getIntValue("mineType")
}
