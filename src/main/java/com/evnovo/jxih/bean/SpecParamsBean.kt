package com.evnovo.jxih.bean

/**
 * 规格参数: one name/value pair, as held in ownFeat / productSpec JSON arrays.
 */
class SpecParamsBean {
    var paramName: String? = null //参数名
    var vals: String? = null //参数值
}
