package com.evnovo.jxih.bean.city

/**
 * 省 (city picker)
 */
class ProvinceBean {
    var id: String? = null
    var name: String? = null
}
