package com.evnovo.jxih.bean

/**
 * 多属性 数据
 */
class AttributeBean {
    var keyName: String? = null//keyName:颜色 键名称
    /**
     * Null and an empty list are different values here, so callers must handle both.
     */
    var vals: List<String> ? = null//vals:[]  键值集合
}
