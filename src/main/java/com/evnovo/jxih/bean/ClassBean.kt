package com.evnovo.jxih.bean

/**
 * 分类 (tab title of a category list).
 */
class ClassBean {
    var categoryNo: String? = null /*分类ID*/
    var categoryName: String? = null /*分类名称*/
}
