package com.evnovo.jxih.bean

/**
 * 左侧一级分类
 */
class ClassLeftBean {
    var categoryNo: String? = null /*分类ID*/
    var categoryName: String? = null /*分类名称*/

    /** 是否选中 (local only) */
    @set:JvmName("setIsClick")
    var isClick: Boolean = false

    /** Java-form setter, as ClassificationFragment calls it. */
    fun setClick(click: Boolean) {
        isClick = click
    }
}
